/*
 * Registers a new account by email in two requests: obtain_code posts the email to get an auth
 * code, and the register button validates the form and posts email, name, password and code. Both
 * replies go to RegisterCallBack, whose index separates registration (0) from the code request
 * (1). On a successful registration the callback builds a UserEntity from the returned userInfo,
 * makes it the application's current user, saves the credentials in preferences and moves on to
 * HobbiesInterestsActivity. Form errors are reported by showing one of three alert views, which
 * are hidden again only when a registration request is sent.
 */
package com.lorretro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.lorretro.app.ui.HobbiesInterestsActivity;
import com.lorretro.app.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegisterActivity extends BaseTitleActivity implements View.OnClickListener {
	// email
	private EditText ed_eamil_to;
	/**
	 * Input sent as the "name" parameter and checked with Tools.isAccount.
	 */
	private EditText ed_eamil_hao;
	private EditText ed_eamil_pwd;
	/**
	 * Auth code field; unlike the other inputs, its text is sent untrimmed.
	 */
	private EditText ed_eamil_yzm;
	private Button bt_email_register;
	private CheckBox cb_register_aci;
	private Button obtain_code;
	private TextView tv_eamil_alert;
	private TextView tv_user_alert;
	private TextView tv_pwd_alert;
	private NetworkService mService;
	SharedPreferenceUtils utils = new SharedPreferenceUtils();

	/**
	 * Email and password captured by register() and kept so the success callback can save them
	 * once the reply arrives.
	 */
	private String mEmailStr;
	private String mPwd;

	private int delaytime = 60;

	/**
	 * Screen name for Umeng page tracking, paired with onPageStart and onPageEnd.
	 */
	private String TGANAME = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_email);
		DGApplication.getInstance().addActivity(this);
		TGANAME = EmailRegisterActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		// Automatic activity tracking is off, so pages are counted only through the onPageStart
		// and onPageEnd calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		initView();
		initTitleWidget(EmailRegisterActivity.this);
		titleTv.setText(getResources().getString(R.string.register_email));
		addIv.setVisibility(View.GONE);
		msgCountTv.setVisibility(View.GONE);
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

	private void initView() {

		ed_eamil_yzm = (EditText) findViewById(R.id.ed_eamil_yzm);
		obtain_code = (Button) findViewById(R.id.obtain_code);
		obtain_code.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// This listener reads ed_eamil_to, which is assigned further down in initView;
				// that works because the field is read only on click, after initView has finished.
				String mEmailStr = ed_eamil_to.getText().toString().trim();
				if (TextUtils.isEmpty(mEmailStr) || !Tools.isEmail(mEmailStr)) {
					tv_eamil_alert.setVisibility(View.VISIBLE);
				} else {
					LoadDialog.getInstance().showPopupWindow(obtain_code, getApplicationContext());
					AjaxParams ajaxParams = new AjaxParams();
					String sessionID = utils.getSessionID(getApplicationContext());
					// Session id preference order: the logged-in user's id if it is non-empty,
					// else the stored one, else the parameter is omitted.
					if (DGApplication.getInstance().getUserEntity() != null && !"".equals(DGApplication.getInstance().getUserEntity().getSessionId())) {
						ajaxParams.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
					} else if (!"".equals(sessionID)) {
						ajaxParams.put("sessionid", sessionID);
					}
					ajaxParams.put("email", mEmailStr);
					ajaxParams.put("type", "1");
					RegisterCallBack rs = new RegisterCallBack(1);
					// Index 1 replies only dismiss the dialog and show the server message; this
					// button starts no countdown.
					mService.postNetwor(mService.getUrl("getemailauthcode"), ajaxParams, rs);
				}
			}
		});
		ed_eamil_to = (EditText) findViewById(R.id.ed_eamil_to);
		ed_eamil_hao = (EditText) findViewById(R.id.ed_eamil_hao);
		ed_eamil_pwd = (EditText) findViewById(R.id.ed_eamil_pwd);
		bt_email_register = (Button) findViewById(R.id.bt_email_register);
		bt_email_register.setOnClickListener(this);

		tv_eamil_alert = (TextView) findViewById(R.id.tv_eamil_alert);
		tv_user_alert = (TextView) findViewById(R.id.tv_user_alert);
		tv_pwd_alert = (TextView) findViewById(R.id.tv_pwd_alert);
		cb_register_aci = (CheckBox) findViewById(R.id.cb_register_aci);

		// mService is created last but is used only from click handlers, which cannot fire before
		// onCreate returns.
		mService = new NetworkService(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_menu_or_return:
			finish();
			break;
		case R.id.bt_email_register:
			register();
			break;
		}
	}

	/**
	 * Does nothing at all when Tools.hasInternet reports no connection.
	 */
	private void register() {
		if (checkInternet()) {
			String daidai = ed_eamil_hao.getText().toString().trim();
			mPwd = ed_eamil_pwd.getText().toString().trim();
			mEmailStr = ed_eamil_to.getText().toString().trim();
			String authcode = ed_eamil_yzm.getText().toString();
			// The empty-code check runs before any other validation and returns early with its own
			// toast.
			if ("".equals(authcode)) {
				Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// This only shows a toast; validation goes on whatever the length.
			checkEmailLength(mEmailStr);
			// Checks run in order and stop at the first failure, showing one alert. For example, a
			// 1-character password passes the email check and then fails the 2 to 16 length test,
			// showing tv_pwd_alert. Alerts shown by earlier attempts stay visible until a request
			// is sent.
			if (TextUtils.isEmpty(mEmailStr) || !Tools.isEmail(mEmailStr)) {
				tv_eamil_alert.setVisibility(View.VISIBLE);
			} else if (mPwd.length() > 16 || mPwd.length() < 2) {
				tv_pwd_alert.setVisibility(View.VISIBLE);
			} else if (TextUtils.isEmpty(mPwd) || !Tools.isPwd(mPwd)) {
				tv_pwd_alert.setVisibility(View.VISIBLE);
			} else if (TextUtils.isEmpty(daidai) || !Tools.isAccount(daidai)) {
				tv_user_alert.setVisibility(View.VISIBLE);
			} else if (!cb_register_aci.isChecked()) {
				// Registration also requires the agreement checkbox to be ticked.
				showShortToast(R.string.miss_dute);
			} else {
				tv_eamil_alert.setVisibility(View.INVISIBLE);
				tv_user_alert.setVisibility(View.INVISIBLE);
				tv_pwd_alert.setVisibility(View.INVISIBLE);
				AjaxParams map = new AjaxParams();
				String sessionID = utils.getSessionID(this);
				// sessionid is always sent here, even when no session is stored.
				map.put("sessionid", sessionID);
				map.put("email", mEmailStr);
				map.put("name", daidai);
				map.put("passwd", mPwd);
				map.put("deviceType", "0");
				map.put("clienttype", "2");
				map.put("authcode", authcode);
				RegisterCallBack rs = new RegisterCallBack(0);
				LoadDialog.getInstance().showPopupWindow(ed_eamil_hao, this);
				mService.postNetwor(mService.getUrl("registerviaemail"), map, rs);
			}
		}
	}

	public boolean checkInternet() {
		return Tools.hasInternet(this);
	}

	public void checkEmailLength(String email) {
		if (email.length() > 30 || email.length() < 2) {
			Toast.makeText(this, "用户名输入错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true when the first character is an ASCII letter; an empty string throws
	 * StringIndexOutOfBoundsException from charAt.
	 */
	public boolean check(String fstrData) {
		char c = fstrData.charAt(0);
		if (((c < 'a' || c > 'z') && (c < 'A' || c > 'Z'))) {
			return false;
		}
		return true;
	}

	public class RegisterCallBack extends AjaxCallBack<String> {
		private int index;

		public RegisterCallBack(int index) {
			this.index = index;
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);

		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// The same network message is shown for any failure, whatever strMsg says.
			Toast.makeText(EmailRegisterActivity.this, "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
			LoadDialog.getInstance().dismiss();
		}

		@Override
		public void onSuccess(String response) {
			LoadDialog.getInstance().dismiss();
			try {
				JSONObject parseJson = ResultObject.getInstance().parseJson(response);
				Toast.makeText(EmailRegisterActivity.this, ResultObject.getInstance().resultMsg, Toast.LENGTH_SHORT).show();
				// Nonzero result codes end after the toast with no further action.
				if (ResultObject.getInstance().resultCode == 0) {
					try {
						if (index == 0) {
							// This runs before the JSON is read, so it takes effect even if a
							// later key is missing.
							utils.setisUser(getApplicationContext(), 0);
							String sessionid = parseJson.getString("sessionid");
							// Every getString and getInt below throws if its key is absent, which
							// skips the rest, including navigation; the "passwd" value is
							// discarded, but a missing key still aborts.
							JSONObject object = parseJson.getJSONObject("userInfo");
							UserEntity user = new UserEntity();
							user.setSessionId(sessionid);

							String nick = object.getString("nick");
							String name = object.getString("name");
							String picsrc = object.getString("picsrc");
							object.getString("passwd");
							String phone = object.getString("phone");
							String email = object.getString("email");
							int spcid = object.getInt("spcid");
							int point = object.getInt("point");
							int online = object.getInt("online");

							user.setPhone(phone);
							user.setEmail(email);
							user.setNick(nick);
							user.setPicsrc(picsrc);
							// picsrc fills both the picsrc and url fields.
							user.setUrl(picsrc);
							user.setPoint(point);
							user.setName(name);
							user.setOnline(online);
							user.setSpcid(spcid);
							DGApplication.getInstance().setUser(user);
							// The email and password saved here are the form values as typed; only
							// the name comes from the reply.
							utils.setMyUserName(getApplicationContext(), mEmailStr);
							utils.setMyPassword(getApplicationContext(), mPwd);
							utils.setUserName(getApplicationContext(), name);
							utils.setPassword(getApplicationContext(), mPwd);
							Intent intent = new Intent(EmailRegisterActivity.this, HobbiesInterestsActivity.class);
							intent.putExtra("indexs", "0");
							startActivity(intent);
							// Finishing removes the registration form from the back stack.
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
