/*
 * Second step of binding an email: it takes the address from the "qert" extra and shows it in the
 * prompt, then collects a verification code and a password. Submit posts the session id, email,
 * code and password to "bindemail". The resend link posts the session id, email and type "3" to
 * "getemailauthcode". Both requests share MyCallBack, and its index decides what a success does:
 * only a successful bind opens MainActivity, while a successful resend just shows the server's
 * message.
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

public class UserInfoVerificationEmailActivity extends BaseTitleActivity{
	private EditText passwd;
	private SharedPreferenceUtils utils = new SharedPreferenceUtils();
	private Button bt_phonefind_second;
	private NetworkService mservice;
	private EditText et_qert_input;//验证码
	private TextView tv_chongfa;//重发验证码
	private String TGANAME = "";
	private String qert = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_verification_email);
		DGApplication.getInstance().addActivity(this);
		// If the extra is absent this is null, and the string concatenation below then prints
		// "null" in the prompt and sends null as the email.
		qert=getIntent().getStringExtra("qert");
		// Obtained through NetworkService's static factory, unlike the phone screens, which
		// construct their own instance.
		mservice= NetworkService.getNetworkService(this);
		TGANAME = UserInfoVerificationEmailActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this); 
		TextView title=(TextView) findViewById(R.id.header_title);
		title.setText("邮箱管理");
		tv_chongfa=(TextView) findViewById(R.id.tv_chongfa);
		et_qert_input = (EditText) findViewById(R.id.et_qert_input);
		passwd=(EditText) findViewById(R.id.passwd);
		TextView tv = (TextView) findViewById(R.id.tv);
		tv.setText("已经给你的邮箱号"+qert+"发送验证码短信,请输入验证码");
		bt_phonefind_second = (Button) findViewById(R.id.bt_phonefind_second);
			
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				UserInfoVerificationEmailActivity.this.finish();
			}
		});
		
		findViewById(R.id.user_info_verification_email_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				UserInfoVerificationEmailActivity.this.finish();			
			}
		});
		
		bt_phonefind_second.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taken untrimmed, so a code or password made only of spaces passes the emptiness
				// checks below.
				String code = et_qert_input.getText().toString();
				String p = passwd.getText().toString();					
				// The code is checked before the password, so at most one toast appears per click
				// and the request is sent only when both are non-empty.
				if("".equals(code) ||  code == null){
					Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();					
				}else if("".equals(p) ||  p == null){
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				}else{	
					AjaxParams params=new AjaxParams();
			        // The session id comes from the current application-wide user entity, which
			        // must be non-null at click time.
			        UserEntity user =DGApplication.getInstance().getUserEntity();
				    String sessionId = user.getSessionId();
				    params.put("sessionid", sessionId);
					params.put("email", qert);	       
					params.put("authcode", code);	
					params.put("passwd", p);	
					// Index 0 marks the bind request, the only one whose success navigates to
					// MainActivity.
					MyCallBack callback = new MyCallBack(0);
		
					mservice.postNetwor(mservice.getUrl("bindemail"), params, callback);
				}								
			}
		});
	   tv_chongfa.setOnClickListener(new View.OnClickListener() {
					
		@Override
		public void onClick(View v) {
			// The popup is anchored to the tapped link and built with the application context;
			// MyCallBack dismisses it on either outcome.
			LoadDialog.getInstance().showPopupWindow(v,
					getApplicationContext());
			AjaxParams params=new AjaxParams();
					        
	        params.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());	       
			params.put("email", qert);	 
			params.put("type","3");
			// Index 1 marks a resend: a success only toasts the server message and the user stays
			// here.
			MyCallBack callback = new MyCallBack(1);

			mservice.postNetwor(mservice.getUrl("getemailauthcode"), params, callback);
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
	
	public class MyCallBack extends AjaxCallBack<String> {
		// 0: bind request, 1: resend code request
		private int index;
		/**
		 * The index is fixed at construction, so each request needs its own callback instance to
		 * report which kind it was.
		 */
		public MyCallBack(int index){
		   this.index = index;
		}
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// Failure only closes the popup; no message is shown, and the user can tap again.
			LoadDialog.getInstance().dismiss();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LoadDialog.getInstance().dismiss();
			ResultObject.getInstance().parseJson(t);
			
			// The server's message is toasted for every parsed reply, success or error.
			Toast.makeText(getApplicationContext(), ResultObject.getInstance().resultMsg,Toast.LENGTH_SHORT).show();	
			
			// Both conditions are needed: a resend that returns code 0 has index 1 and so stays
			// here, while a bind returning code 0 with index 0 opens MainActivity.
			if(ResultObject.getInstance().resultCode==0&&index==0){
				Intent intent=new Intent(getApplicationContext(),MainActivity.class);
				startActivity(intent);					
			}			
		}
	}

}
