/*
 * Runs the second step of email-based password recovery: the user enters an email, requests a
 * code, then submits that code for verification. Requesting a code posts the email with the stored
 * session id and starts a 60-second countdown on the request button, driven by runnable
 * rescheduling itself on handler. Both requests share AuthCodeCallBack, whose index tells a code
 * request (0) from a verification (1). A successful code request stores the server's new session
 * id, which the verification call then reads back, so the code must be requested before it is
 * submitted. A successful verification opens FindBackFirstActivity with "comefrom" set to "email".
 */
package com.lorretro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.BaseActivity;
import com.lorretro.app.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Email find return the password in the second step
 */
public class EmailFindSecondActivity extends BaseActivity {
	private NetworkService mService;
	/**
	 * Screen name for Umeng page tracking, set in onCreate and passed to onPageStart and
	 * onPageEnd.
	 */
	private String TGANAME = "";
	private TextView texthead;
	private SharedPreferenceUtils utils;
	/**
	 * Session id is read again from preferences before every request rather than cached across
	 * them.
	 */
	private String session;
	/**
	 * Seconds left on the code-request countdown; reset to 60 when the countdown ends or when the
	 * server answers resultCode 1.
	 */
	private int delaytime = 60;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				TextView bt_get_qert = (TextView) findViewById(R.id.bt_get_qert);
				// The count is shown before it is decremented, so the first tick reads "60S"; on
				// the 60th tick delaytime goes from 1 to 0 and the "1S" text is replaced at once
				// by the request label.
				bt_get_qert.setText(delaytime + "S");
				delaytime--;
				if (delaytime == 0) {
					delaytime = 60;
					// The runnable has already reposted itself before sending this message, so
					// removing it here cancels that pending post and stops the loop.
					removeCallbacks(runnable);
					bt_get_qert.setEnabled(true);
					bt_get_qert.setText(R.string.register_get_qert);

				}
				break;
			}
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Reposting before sending the message guarantees a pending callback exists for the
			// handler to remove when the count reaches zero.
			handler.postDelayed(this, 1000);
			handler.sendEmptyMessage(1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emailfind_second);
		DGApplication.getInstance().addActivity(this);
		utils = new SharedPreferenceUtils();
		TGANAME = EmailFindSecondActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		mService = new NetworkService(this);
		texthead = (TextView) findViewById(R.id.header_title);
		texthead.setText("邮箱找回");
		findViewById(R.id.bt_get_qert).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText emailText = (EditText) findViewById(R.id.et_mobile_input);
				TextView tv_email_alert = (TextView) findViewById(R.id.tv_email_alert);
				String mEmailStr = emailText.getText().toString().trim();
				if (TextUtils.isEmpty(mEmailStr) || !Tools.isEmail(mEmailStr)) {
					tv_email_alert.setVisibility(View.VISIBLE);
				} else {
					session = utils.getSessionID(EmailFindSecondActivity.this);
					AjaxParams map = new AjaxParams();
					// When no session is stored, the sessionid parameter is left out instead of
					// being sent empty.
					if (!"".equals(session)) {
						map.put("sessionid", session);
					}
					map.put("email", mEmailStr);
					map.put("type", "2");
					AuthCodeCallBack callback = new AuthCodeCallBack(0);
					LoadDialog.getInstance().showPopupWindow(v, EmailFindSecondActivity.this);
					mService.postNetwor(mService.getUrl("getemailauthcodenew"), map, callback);
					tv_email_alert.setVisibility(View.GONE);
					// The first tick comes one second after the click; the button stays disabled
					// until the countdown ends or the server returns resultCode 1.
					handler.postDelayed(runnable, 1000);
					findViewById(R.id.bt_get_qert).setEnabled(false);
				}
			}
		});
		findViewById(R.id.bt_emailfind_second).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText codeText = (EditText) findViewById(R.id.et_qert_input);
				String code = codeText.getText().toString().trim();
				LoadDialog.getInstance().showPopupWindow(v, EmailFindSecondActivity.this);
				session = utils.getSessionID(EmailFindSecondActivity.this);
				AjaxParams ajaxParams = new AjaxParams();
				// Unlike the code request, sessionid is always sent here, taken from what
				// AuthCodeCallBack stored after the code request.
				ajaxParams.put("sessionid", session);
				ajaxParams.put("authcode", code);
				AuthCodeCallBack callback = new AuthCodeCallBack(1);
				// Verification posts to a fixed absolute address instead of one built with getUrl.
				mService.postNetwor("https://api.service.example/boss-api/userauth/verifyauthcode", ajaxParams,
						callback);
			}
		});
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EmailFindSecondActivity.this.finish();
			}
		});
	}

	public class AuthCodeCallBack extends AjaxCallBack<String> {
		private int index;

		public AuthCodeCallBack(int index) {
			this.index = index;
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);

		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// The library's failure message is shown as it is.
			Toast.makeText(EmailFindSecondActivity.this, strMsg, Toast.LENGTH_SHORT).show();
			LoadDialog.getInstance().dismiss();
		}

		@Override
		public void onSuccess(String response) {
			LoadDialog.getInstance().dismiss();
			try {
				JSONObject parseJson = ResultObject.getInstance().parseJson(response);
				// The server message is shown for every reply that parses, whether it succeeded or
				// not.
				Toast.makeText(EmailFindSecondActivity.this, ResultObject.getInstance().resultMsg, Toast.LENGTH_SHORT).show();
				if (ResultObject.getInstance().resultCode == 0) {
					if (index == 0) {
						// A missing "sessionid" key throws, the catch below absorbs it, and
						// nothing is stored.
						String sessionid = parseJson.getString("sessionid");
						utils.setSessionid(EmailFindSecondActivity.this, sessionid);
					} else if (index == 1) {
						Intent intent = new Intent(EmailFindSecondActivity.this, FindBackFirstActivity.class);
						intent.putExtra("comefrom", "email");
						startActivity(intent);
						finish();
					}
				} else if (ResultObject.getInstance().resultCode == 1) {
					// On resultCode 1 the countdown stops and the button is re-enabled, so the
					// user can request again at once; other nonzero codes leave the countdown
					// running.
					delaytime = 60;
					handler.removeCallbacks(runnable);
					findViewById(R.id.bt_get_qert).setEnabled(true);
					((TextView) findViewById(R.id.bt_get_qert)).setText(R.string.register_get_qert);
				}
			} catch (Exception e) {
				// Parse failures and missing keys are only printed; the loading dialog was already
				// dismissed above.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}
}
