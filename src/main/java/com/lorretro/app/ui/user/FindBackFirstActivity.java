/*
 * Lets the user set a new password. The button handler checks that the two entries match after
 * trimming, then posts the stored session id and the new password to one of two endpoints chosen
 * by the comefrom intent extra. MyCallBack handles the reply: it shows the server message, and
 * when the result code is 0 it opens LoginActivity and closes this screen. onResume and onPause
 * report page start and end under the same class-name tag, so analytics can pair them.
 */
package com.lorretro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FindBackFirstActivity extends BaseActivity {
	private NetworkService mService;
	private SharedPreferenceUtils utils = null;
	/**
	 * Set from the comefrom intent extra. The value mobile or email picks the endpoint, and any
	 * other non-null value makes the button send nothing.
	 */
	private String comefrom = "";
	private String TGANAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findback_first);
		DGApplication.getInstance().addActivity(FindBackFirstActivity.this);
		comefrom = getIntent().getStringExtra("comefrom");
		TGANAME = FindBackFirstActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		((TextView) findViewById(R.id.header_title)).setText("重置密码");
		utils = new SharedPreferenceUtils();
		mService = NetworkService
				.getNetworkService(FindBackFirstActivity.this);
		findViewById(R.id.bt_findback_first).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String sessionid = utils.getSessionID(getApplicationContext());
						TextView t1 = (TextView) findViewById(R.id.et_findback_pwd);
						TextView t2 = (TextView) findViewById(R.id.et_findback_pwd2);
						TextView confirm_pwd = (TextView) findViewById(R.id.confirm_pwd);
						TextView view = (TextView) findViewById(R.id.pwd_null);
						String mPwd = t1.getText().toString().trim();
						String mPwd2 = t2.getText().toString().trim();
						// The check uses trimmed text, so "abc " and "abc" count as a match. On a
						// mismatch the hint view is only made visible and no request is sent.
						if (!mPwd.equals(mPwd2)) {
							confirm_pwd.setVisibility(View.VISIBLE);
						} else {
							// The password sent is the untrimmed first entry, so in the example
							// above the server receives "abc " with its trailing space.
							String newPasswd = t1.getText().toString();
							AjaxParams ajaxParams = new AjaxParams();
							ajaxParams.put("sessionid", sessionid);
							ajaxParams.put("newPasswd", newPasswd);
							if (comefrom.equals("mobile")) {
								mService.postNetwor(
										mService.getUrl("resetpasswd"),
										ajaxParams, new MyCallBack());
							} else if (comefrom.equals("email")) {
								mService.postNetwor(
										mService.getUrl("resetpasswdbyemail"),
										ajaxParams, new MyCallBack());
							}
						}
					}
				});

		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						FindBackFirstActivity.this.finish();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}

	/**
	 * Failure and progress only call the base class, so only a successful response changes the
	 * screen.
	 */
	public class MyCallBack extends AjaxCallBack<String> {

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			ResultObject resultObject = ResultObject.getInstance();
			resultObject.parseJson(t);

			// The toast appears for every parsed reply, whatever its code. Only code 0 opens login
			// with sso set to no, then finishes this screen so back does not return here.
			Toast.makeText(FindBackFirstActivity.this,
					resultObject.resultMsg, Toast.LENGTH_SHORT).show();
			if (resultObject.resultCode == 0) {
				Intent i = new Intent(FindBackFirstActivity.this,
						LoginActivity.class);
				i.putExtra("sso", "no");
				startActivity(i);
				finish();
			}
		}
	}
}
