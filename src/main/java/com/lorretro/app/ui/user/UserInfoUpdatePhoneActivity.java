/*
 * Second step of binding a new phone number: the user types a number, and a click checks it with
 * Tools.isMobileNO. If it passes, the code posts the session id, type "3" and the number to the
 * "getphoneauthcode" endpoint while a loading popup is on screen. MyCallBack closes the popup,
 * parses the reply into the shared ResultObject singleton and toasts its message. On resultCode 0
 * it opens UserInfoVerificationPhoneActivity with the number in the "qert" extra. The phone field
 * carries the number from the click handler to the later callback, and onResume/onPause bracket
 * the page for Umeng analytics under TGANAME.
 */
package com.lorretro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.lorretro.app.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserInfoUpdatePhoneActivity extends BaseTitleActivity{
	private SharedPreferenceUtils utils = new SharedPreferenceUtils();
	private NetworkService mService;
	private UserEntity user;
	private TextView et_mobile_input;
	private TextView dangqian_phone;
	private String TGANAME = "";
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_update_phone);
		DGApplication.getInstance().addActivity(this);
		// Used as the page name for onPageStart and onPageEnd, so it must be set here before
		// onResume runs.
		TGANAME = UserInfoUpdatePhoneActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this); 
		mService = new NetworkService(this); 
		dangqian_phone = (TextView) findViewById(R.id.dangqian_phone);
		et_mobile_input = (TextView) findViewById(R.id.et_mobile_input);
		TextView title=(TextView) findViewById(R.id.header_title);
		title.setText("手机管理");		
		user = DGApplication.getInstance().getUserEntity(); 

		findViewById(R.id.user_info_update_phone).setOnClickListener(new View.OnClickListener() {
                               
			@Override
			public void onClick(View v) {
				String phoneNumber = et_mobile_input.getText().toString().trim();
				// Kept in a field because MyCallBack runs later and must forward the exact trimmed
				// number that was sent to the server.
				phone = phoneNumber;
				TextView tv_mobile_alert=(TextView) findViewById(R.id.tv_mobile_alert);				
				// An empty number and a malformed one show the same alert view; only the valid
				// branch hides it again.
				if(TextUtils.isEmpty(phoneNumber)){
					tv_mobile_alert.setVisibility(View.VISIBLE);					
				}else if(!Tools.isMobileNO(phoneNumber)){
					tv_mobile_alert.setVisibility(View.VISIBLE);				
				}else{
					tv_mobile_alert.setVisibility(View.GONE);
					
					// Read at click time, so DGApplication must hold a non-null user entity here
					// or this throws.
					String sessionId = DGApplication.getInstance().getUserEntity().getSessionId();
					AjaxParams params = new AjaxParams();
					params.put("sessionid", sessionId);
					params.put("type", "3");
					params.put("phone",phone);	
					
			
					MyCallBack mycallback = new MyCallBack();
					// Anchored to the input view; both onFailure and onSuccess dismiss it, so
					// every request closes its popup.
					LoadDialog.getInstance().showPopupWindow(et_mobile_input,
							UserInfoUpdatePhoneActivity.this);
					mService.postNetwor(mService.getUrl("getphoneauthcode"),params, mycallback);										
				}
						
			}
		});
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfoUpdatePhoneActivity.this.finish();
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
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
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
			// parseJson overwrites the singleton's resultCode and resultMsg, so they are read
			// right after it, before another reply can replace them.
			ResultObject.getInstance().parseJson(t);
			Toast.makeText(UserInfoUpdatePhoneActivity.this, ResultObject.getInstance().resultMsg+".",Toast.LENGTH_SHORT).show();
			
			// Any nonzero code leaves the user on this screen to correct the number and retry.
			// This activity is not finished, so Back from the next screen returns here.
			if(ResultObject.getInstance().resultCode==0){
				Intent intent = new Intent(UserInfoUpdatePhoneActivity.this,UserInfoVerificationPhoneActivity.class);
				// The key "qert" is what UserInfoVerificationPhoneActivity reads as the number to
				// verify and bind.
				intent.putExtra("qert", phone);
				startActivity(intent);	
			}			
		}
	}
	

}
