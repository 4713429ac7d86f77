/*
 * Second step of phone binding: it gets the number from UserInfoUpdatePhoneActivity through the
 * "qert" extra and shows it in the prompt, then collects the SMS code and a password. The activity
 * is itself the click listener for the submit button, which dispatches to send(). send() validates
 * input and posts the session id, number, code and password to "bindmobile". The resend link
 * repeats the code request from the previous screen for the same number. MyCallback's index
 * separates the two requests: only a successful bind opens MainActivity. Any failed request toasts
 * a network-unavailable message.
 */
package com.lorretro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.BaseTitleActivity;
import com.lorretro.app.ui.MainActivity;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserInfoVerificationPhoneActivity extends BaseTitleActivity implements View.OnClickListener {
	private SharedPreferenceUtils utils = new SharedPreferenceUtils();
	private UserEntity user;
	private EditText ed_passwd;
	private TextView et_qert_input,tv;
	private Button bt_phonefind_second;
	private NetworkService mService;
	private TextView tv_chongfa;
	private String TGANAME = "";
	private String phone;
	private String qert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_verification_phone);
		DGApplication.getInstance().addActivity(this);
		// qert is the number typed on the previous screen; both the bind and the resend requests
		// send it.
		qert=getIntent().getStringExtra("qert");
		TGANAME = UserInfoVerificationPhoneActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this); 
		mService = new NetworkService(this); 
		// Cached once here; send() takes the session id from this snapshot rather than re-reading
		// DGApplication per click.
		user = DGApplication.getInstance().getUserEntity(); 
		
		tv_chongfa=(TextView) findViewById(R.id.tv_chongfa);
		ed_passwd = (EditText) findViewById(R.id.ed_passwd);
		bt_phonefind_second = (Button) findViewById(R.id.bt_phonefind_second);
		
		// Routes the submit button to this activity's onClick(View); the other clickable views use
		// their own anonymous listeners.
		bt_phonefind_second.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.tv);
		et_qert_input = (TextView) findViewById(R.id.et_qert_input);
		TextView title=(TextView) findViewById(R.id.header_title);
		title.setText("手机管理");		
		// getUserEntity() and its phone must be non-null, or this throws. Both branches build the same
		// prompt from qert. Only phone differs: it is the stored number when one exists, otherwise
		// qert.
		if(!user.getPhone().trim().equals("")){
			tv.setText("已经给你的手机号码"+qert+"发送验证码短信,请输入验证码");
			phone = user.getPhone();
		}else{	
			tv.setText("已经给你的手机号码"+qert+"发送验证码短信,请输入验证码");
			phone = qert;
		}			
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoVerificationPhoneActivity.this.finish();
			}
		});
		
		findViewById(R.id.user_info_verification_phone_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				UserInfoVerificationPhoneActivity.this.finish();				
			}
		});
		
		tv_chongfa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Anchored to the tapped link using the application context; MyCallback dismisses
				// it on both outcomes.
				LoadDialog.getInstance().showPopupWindow(v,
						getApplicationContext());
				
				
				AjaxParams params=new AjaxParams();
								        
		        params.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
		        params.put("type", "3");	       
				params.put("phone",qert);	       
				// Index 1 marks a resend, so a successful reply only shows the server message.
				MyCallback mycallback = new MyCallback(1);
		
				mService.postNetwor(mService.getUrl("getphoneauthcode"), params, mycallback);
					}
				});
		
	}
	
    public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME);   
		MobclickAgent.onResume(this);     
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME); 
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is registered with this listener, so the default branch does
		// nothing in practice.
		switch (v.getId()) {
		case R.id.bt_phonefind_second:
			send();
			break;

		default:
			break;
		}
		
	}

	private void send() {
		// Values are read raw and untrimmed, so whitespace-only input passes the emptiness checks.
		String qert_input = et_qert_input.getText().toString();
		String sessionId = user.getSessionId();
		String passwd = ed_passwd.getText().toString();					
		// The code is checked before the password; each failure shows one toast and returns
		// without a request or popup.
		if("".equals(qert_input) ||  qert_input == null){
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();					
		}else if("".equals(passwd) ||  passwd == null){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			AjaxParams params = new AjaxParams();
			params.put("sessionid", sessionId);
			// Sends qert, the number received from the previous screen, rather than the phone
			// field computed in onCreate.
			params.put("phone", qert);	       
			params.put("authcode", qert_input);		       
			params.put("passwd", passwd);	
			MyCallback c = new MyCallback(0);
			// The popup appears only after validation passes, so a rejected click leaves nothing
			// to dismiss.
			LoadDialog.getInstance().showPopupWindow(et_qert_input,
					this);
			mService.postNetwor(mService.getUrl("bindmobile"), params, c);
		}								
	}
	
	private class MyCallback extends AjaxCallBack<String>{
		
		// 0: bind request, 1: resend code request
		public int index;
		public MyCallback(int index){
			this.index=index;
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}
		
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);	
			// Shown for every failure whatever its cause, saying the network is unavailable,
			// before the popup is closed.
			Toast.makeText(
					UserInfoVerificationPhoneActivity.this,
					"当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT)
					.show();
			LoadDialog.getInstance().dismiss();				
		}
		
		@Override
		public void onSuccess(String t) {
				LoadDialog.getInstance().dismiss();					
				ResultObject.getInstance().parseJson(t);
				Toast.makeText(UserInfoVerificationPhoneActivity.this, ResultObject.getInstance().resultMsg,Toast.LENGTH_SHORT).show();	
				// Example: a resend reply with code 0 has index 1 and only toasts, while a bind
				// reply with code 0 has index 0 and opens MainActivity.
				if(ResultObject.getInstance().resultCode == 0){	
					// Any exception from starting MainActivity is caught and printed; the popup is
					// already dismissed and the toast already shown.
					try {
						
					if(index==0){
				         Intent intent=new Intent(getApplicationContext(),MainActivity.class);
		        		 startActivity(intent);
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}			
			}		
		
	}
}
