/*
 * Lets the user submit a new email address. A valid address is posted with the session id and type
 * "3" to request an email auth code, and on success UserInfoVerificationEmailActivity opens with
 * the address in the extra "qert". The current address is shown only when it is not blank.
 */
package com.lorretro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 修改邮箱
 */
public class UserInfoUpdateEmailActivity extends BaseTitleActivity {

	private SharedPreferenceUtils utils = new SharedPreferenceUtils();

	private TextView dangqian_email;
	private NetworkService mservice;
	private UserEntity user;
	/**
	 * Assigned in the update button's handler, which always runs before a request is sent, so
	 * MyCallBack can read it.
	 */
	private TextView et_email_input;
	private String TGANAME = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_update_email);
		DGApplication.getInstance().addActivity(this);
		TGANAME = UserInfoUpdateEmailActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		// The service comes from the getNetworkService accessor rather than a new instance.
		mservice = NetworkService.getNetworkService(this);
		user = DGApplication.getInstance().getUserEntity();

		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		dangqian_email = (TextView) findViewById(R.id.dangqian_email);
		// A blank or whitespace-only email hides the current-address label.
		if(!user.getEmail().trim().equals("")){
			dangqian_email.setText("当前邮箱:"+user.getEmail());
		}else{
			dangqian_email.setVisibility(View.GONE);
		}

		headerTitle.setText("邮箱管理");
		findViewById(R.id.user_info_update_email).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_email_input = (TextView) findViewById(R.id.et_email_input);
				String email = et_email_input.getText().toString().trim();
				TextView email_alert = (TextView) findViewById(R.id.tv_email_alert);
				// Empty input and an address failing Tools.isEmail both show the same alert, and
				// only a valid address sends a request.
				if (TextUtils.isEmpty(email)) {
					email_alert.setVisibility(View.VISIBLE);
				} else if (Tools.isEmail(email)) {
					LoadDialog.getInstance().showPopupWindow(et_email_input, UserInfoUpdateEmailActivity.this);
					email_alert.setVisibility(View.GONE);
					AjaxParams ajaxParams = new AjaxParams();
					String sessionId = user.getSessionId();
					ajaxParams.put("sessionid", sessionId);
					ajaxParams.put("email", email);
					ajaxParams.put("type", "3");
					MyCallBack callback = new MyCallBack();
					mservice.postNetwor(mservice.getUrl("getemailauthcode"), ajaxParams, callback);
				} else {
					email_alert.setVisibility(View.VISIBLE);
				}
			}
		});

		findViewById(R.id.header_menu_or_return).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
	}
	/**
	 * Pairs with onResume to end the manual page timing, since automatic activity duration
	 * tracking is off.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}
	public class MyCallBack extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// The loading popup shown before the request is dismissed on both failure and success.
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
			// The server's message is toasted whatever the result code, and only code 0 moves on
			// to verification.
			Toast.makeText(UserInfoUpdateEmailActivity.this, ResultObject.getInstance().resultMsg, Toast.LENGTH_SHORT).show();
			if (ResultObject.getInstance().resultCode == 0) {
				Intent intent = new Intent(UserInfoUpdateEmailActivity.this, UserInfoVerificationEmailActivity.class);
				// The address is read again from the input field to hand to the verification
				// screen.
				intent.putExtra("qert", et_email_input.getText().toString());
				startActivity(intent);
			}
		}
	}

}
