/*
 * Second step of phone-based account recovery: the user enters a mobile number, requests a code,
 * then submits the code, and success opens FindBackFirstActivity with comefrom set to mobile.
 * Requesting a code stores the returned sessionid in shared preferences, and the verify request
 * sends it back, so the code has to be requested before verifying for the two calls to be tied
 * together. The handler and runnable pair drives a countdown label on the request button, which
 * stays disabled until the count runs out or a verify failure resets it. Umeng page tracking is
 * started and ended in onResume and onPause.
 */
package com.lorretro.app.ui.user;

import android.annotation.SuppressLint;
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
 * 手机找回
 */
public class MobileFindSecondActivity extends BaseActivity {
	private NetworkService mService;

	/**
	 * Page name passed to Umeng onPageStart and onPageEnd; set to the simple class name in
	 * onCreate, before any resume can use it.
	 */
	private String TGANAME = "";
	// 定义倒计时的数字
	private int delaytime = 60;
	private SharedPreferenceUtils utils = new SharedPreferenceUtils();
	private String mPhoneNumberStr;
	// 增加handler实体对象
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message 1 shows the current count and then decrements it, so the label reads
			// 60S, 59S and so on down to 1S; when the decrement reaches 0 the count is reset to
			// 60, the runnable's next run is cancelled and the button is enabled again with its
			// original text.
			switch (msg.what) {
			/**
			 * 如果收到发送的信息是1的话就显示倒计时的时间, 到0时停止倒计时
            */
			case 1:
				TextView bt_get_qert = (TextView) findViewById(R.id.bt_get_qert);
				bt_get_qert.setText(delaytime + "S");
				delaytime -= 1;
				if (delaytime == 0) {
					delaytime = 60;
					// Cancels the pending run so the runnable stops reposting itself; without it
					// the ticks would go on and the label would start again at 60S.
					handler.removeCallbacks(runnable);
					// 调用removeCallbacks(runnable)方法，消除此消息的处理
					bt_get_qert.setEnabled(true);
					bt_get_qert.setText(R.string.register_get_qert);

				}

				break;
			}

		}
	};
	Runnable runnable = new Runnable() {
		public void run() {
			// Reschedules itself before sending the tick, so one post from the click keeps a
			// one-second cadence until removeCallbacks cancels it; the first tick arrives one
			// second after the click.
			handler.postDelayed(this, 1000);
			handler.sendEmptyMessage(1);
			// 每1000毫秒调用一次
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonefind_second);
		DGApplication.getInstance().addActivity(this);

		TGANAME = MobileFindSecondActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("手机找回");
		mService = new NetworkService(this);

		/**
		 * Requests a verification code for the entered number.
		 */
		findViewById(R.id.bt_get_qert).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) findViewById(R.id.et_mobile_input);
				TextView tv_mobile_alert = (TextView) findViewById(R.id.tv_mobile_alert);
				mPhoneNumberStr = tv.getText().toString().trim();// 手机号
				// An empty number and a malformed one both show the same alert and send nothing;
				// the alert is hidden again only once a valid number passes.
				if (TextUtils.isEmpty(mPhoneNumberStr)) {
					tv_mobile_alert.setVisibility(View.VISIBLE);
					return;
				} else if (!Tools.isMobileNO(mPhoneNumberStr)) {
					tv_mobile_alert.setVisibility(View.VISIBLE);
					return;
				} else {
					tv_mobile_alert.setVisibility(View.INVISIBLE);
					AjaxParams map = new AjaxParams();
					map.put("phone", mPhoneNumberStr);
					map.put("type", "2");// 注册类型 1、注册 2、修改密码
					LoadDialog.getInstance().showPopupWindow(tv, MobileFindSecondActivity.this);
					AuthCodeCallBack callback = new AuthCodeCallBack();
					// The countdown starts and the button is disabled right away, without waiting
					// for the server response.
					mService.postNetwor(mService.getUrl("getphoneauthcode"), map, callback);
					handler.postDelayed(runnable, 1000);
					findViewById(R.id.bt_get_qert).setEnabled(false);
				}
			}
		});
		/**
		 * Verifies the code, then opens the reset screen.
		 */
		findViewById(R.id.bt_phonefind_second).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditText et_qert_input = (EditText) findViewById(R.id.et_qert_input);
				TextView tv_code_alert = (TextView) findViewById(R.id.tv_code_alert);
				String qert = et_qert_input.getText().toString().trim();
				if (TextUtils.isEmpty(qert)) {
					tv_code_alert.setVisibility(View.VISIBLE);
					return;
				}
				// The sessionid saved by AuthCodeCallBack ties this code to the earlier request;
				// when none is stored the parameter is left out entirely rather than sent empty.
				String sessionID = utils.getSessionID(getApplicationContext());
				AjaxParams map = new AjaxParams();
				map.put("authcode", qert);
				if (!"".equals(sessionID)) {
					map.put("sessionid", sessionID);
				}
				verifyauthcodeCallBack callback = new verifyauthcodeCallBack();
				LoadDialog.getInstance().showPopupWindow(et_qert_input, MobileFindSecondActivity.this);
				// Unlike the code request, this posts to a fixed address instead of one built by
				// getUrl.
				mService.postNetwor("https://api.service.example/boss-api/userauth/verifyauthcode", map, callback);

			}
		});

		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	};

	@Override
	public void onResume() {
		super.onResume();
		/** 友盟数据分析统计页面 */
		MobclickAgent.onPageStart(TGANAME);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		/** 友盟数据分析统计页面 */
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);

	}

	/**
	 * 获取验证码回调
	 */
	public class AuthCodeCallBack extends AjaxCallBack<String> {
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(MobileFindSecondActivity.this, "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
			LoadDialog.getInstance().dismiss();
		}

		@Override
		public void onSuccess(String response) {
			LoadDialog.getInstance().dismiss();
			try {
				// parseJson fills the shared ResultObject singleton, so resultCode and resultMsg
				// are read from it after the call, while the returned object is used only for the
				// sessionid.
				JSONObject parseJson = ResultObject.getInstance().parseJson(response);
				if (ResultObject.getInstance().resultCode == 0) {
					// getString throws if sessionid is absent, which lands in the catch and skips
					// both storing it and the success toast.
					String sessionid = parseJson.getString("sessionid");
					utils.setSessionid(getApplicationContext(), sessionid);
					Toast.makeText(MobileFindSecondActivity.this, "获取验证码成功！", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(MobileFindSecondActivity.this, ResultObject.getInstance().resultMsg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 输入验证码回调
	 */
	public class verifyauthcodeCallBack extends AjaxCallBack<String> {
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(MobileFindSecondActivity.this, "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
			LoadDialog.getInstance().dismiss();
			// A failed verify request also stops the countdown and re-enables the code button so
			// the user can request a new code.
			handler.removeCallbacks(runnable);
			findViewById(R.id.bt_get_qert).setEnabled(true);
			TextView tv = (TextView) findViewById(R.id.bt_get_qert);
			tv.setText(R.string.register_get_qert);
		}

		@Override
		public void onSuccess(String response) {
			LoadDialog.getInstance().dismiss();
			try {
				ResultObject.getInstance().parseJson(response);
				// The server message is shown for every result code, success included.
				Toast.makeText(MobileFindSecondActivity.this, ResultObject.getInstance().resultMsg, Toast.LENGTH_SHORT)
						.show();
				if (ResultObject.getInstance().resultCode == 0) {
					Intent intent = new Intent(MobileFindSecondActivity.this, FindBackFirstActivity.class);
					intent.putExtra("comefrom", "mobile");
					startActivity(intent);
					// finish removes this screen so going back from the next step does not return
					// here.
					finish();
				} else if (ResultObject.getInstance().resultCode == 10) {
					handler.removeCallbacks(runnable);
					findViewById(R.id.bt_get_qert).setEnabled(true);
					TextView tv = (TextView) findViewById(R.id.bt_get_qert);
					tv.setText(R.string.register_get_qert);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
