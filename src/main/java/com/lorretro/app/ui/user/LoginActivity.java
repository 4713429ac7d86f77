/*
 * Runs the login screen, which offers two paths: an account login that posts the typed name and
 * password, and a visitor login that posts the stored session id and spcid. Both requests share
 * one callback class, which tells them apart by an index of 0 or 1. A successful account login
 * turns the response into SportInfo lists and a UserEntity, stores them in DGApplication and
 * SharedPreferenceUtils, and then either opens SelectTypeActivity for a result or logs into the
 * chat service and opens MainActivity. The fields userNameStr, passwordStr, user and sp are
 * written in onClick and read back in the callback, so the callback depends on the click that
 * started it. init must run before any button works, because it creates mService and looks up the
 * input fields.
 */
package com.lorretro.app.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.SportInfo;
import com.lorretro.app.bean.Sportlevelinfos;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.ui.SelectTypeActivity;
import com.lorretro.app.utils.Md5Util;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {

	private EditText username;
	private EditText password;
	private NetworkService mService;
	private Dialog dialog;

	private SharedPreferenceUtils sp;
	private String sso;
	private String userNameStr;
	private String passwordStr;

	private SharedPreferenceUtils utils = new SharedPreferenceUtils();
	private UserEntity user = new UserEntity();
	private List<SportInfo> listsf;
	private String TGANAME = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		DGApplication.getInstance().addActivity(this);
		// The simple class name is the page name passed to onPageStart and onPageEnd in onResume
		// and onPause.
		TGANAME = LoginActivity.class.getSimpleName();

		// 友盟统计
		MobclickAgent.setDebugMode(true);// 设置输发布包的统计数据SDK调试模式
		// With automatic per-activity tracking turned off, the onPageStart and onPageEnd calls
		// below are the only page tracking for this screen.
		MobclickAgent.openActivityDurationTrack(false);// 禁止默认的页面统计方式 ，默认会对每个Activity页面进行统计分析。
		MobclickAgent.updateOnlineConfig(this);// 加强服务端控制能力，开启参数功能，可以按策略对App中运营参数进行调整
		sp = new SharedPreferenceUtils();
		// The "sso" extra also matters in onKeyDown: "sso" delays init behind a dialog here, and
		// "left" changes how the back key behaves.
		sso = getIntent().getExtras().getString("sso");
		if ("sso".equals(sso)) {

			// In this branch no button is wired until the dialog's button calls init, so taps on
			// the login layout do nothing until then.
			showDialog();

		} else {

			init();

		}

	}

	private void showDialog() {

		dialog = new Dialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.dialog_sso, null);
		view.findViewById(R.id.sso_dialog).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						init();
						dialog.dismiss();

					}
				});
		dialog.setContentView(view);
		// The dialog cannot be cancelled, so its button is the only way to reach init.
		dialog.setCancelable(false);
		dialog.show();

	}

	// 友盟统计
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGANAME); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	// 友盟统计
	public void onPause() {
		super.onPause();
		// onPageEnd is called before onPause because onPause saves the tracking data.
		MobclickAgent.onPageEnd(TGANAME); // （仅有Activity的应用中SDK自动调用，不需要单独写）保证
													// onPageEnd 在onPause
													// 之前调用,因为 onPause
													// 中会保存信息
		MobclickAgent.onPause(this);
	}

	private void init() {

		mService = new NetworkService(this);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		String uname = sp.getMyUserName(this);
		String p = sp.getMyPassword(this);
		// The saved credentials are filled in only when both the name and the password are
		// non-empty.
		if (!"".equals(uname) && !"".equals(p)) {
			username.setText(uname);
			password.setText(p);
		}
		findViewById(R.id.login_submit).setOnClickListener(this);
		findViewById(R.id.login_reg).setOnClickListener(this);
		findViewById(R.id.login_find_password).setOnClickListener(this);
		// The header's return button is hidden, which leaves the back key, handled in onKeyDown,
		// as the only way out.
		findViewById(R.id.header_menu_or_return).setVisibility(View.GONE);
		findViewById(R.id.tv_zhuce).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				startActivity(new Intent(LoginActivity.this,
						RegisterActivity.class));

			}
		});
		((TextView) findViewById(R.id.header_title)).setText("登录");

	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 88:

				finish();

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_reg:

			// A non-zero land state together with Mark == 1 means an earlier visitor session can
			// be reused without a request: a visitor UserEntity is rebuilt from the stored session
			// id, sport category and spcid, with crazymodelduration "-1", and MainActivity opens.
			// In every other case the code falls through to the visitorlogin request.
			int landState = sp.getLandState(this);
			int spcid = sp.getspcid(this);
			if (landState != 0) {
				if (DGApplication.getInstance().Mark == 1) {
					sp.setisUser(getApplicationContext(), 1);
					DGApplication.getInstance().Mark=1;
					UserEntity myUser = new UserEntity();
					String sid = sp.getSessionID(getApplicationContext());
					String sportcatery = sp.getsportcatery(getApplicationContext());
					myUser.setSessionId(sid);
					myUser.setSportcatery(sportcatery);
					myUser.setSpcid(spcid);
					myUser.setCrazymodelduration("-1");
					DGApplication.getInstance().setUser(myUser);
					Intent intent = new Intent(LoginActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
					break;
				}
			}
			String sessionid = sp.getSessionID(this);
			int getspcid = sp.getspcid(LoginActivity.this);
			AjaxParams ajaxParam = new AjaxParams();
			ajaxParam.put("deviceType", "0");		
			
			ajaxParam.put("sessionid", sessionid);			
			ajaxParam.put("spcid", getspcid + "");
			
			LoginCallBack callback1 = new LoginCallBack(1);
			mService.postNetwor(mService.getUrl("visitorlogin"), ajaxParam,
					callback1);
			// The loading popup is anchored to the username field, and LoginCallBack dismisses it
			// on both success and failure.
			LoadDialog.getInstance().showPopupWindow(username, this);

			break;
		case R.id.login_submit:
			// Both inputs are trimmed, so input made only of spaces counts as empty, shows a
			// toast, and sends no request.
			userNameStr = username.getText().toString().trim();
			passwordStr = password.getText().toString().trim();
			if (TextUtils.isEmpty(userNameStr)) {
				Toast.makeText(LoginActivity.this, "帐号不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (TextUtils.isEmpty(passwordStr)) {
					Toast.makeText(LoginActivity.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					String sessionID = sp.getSessionID(this);
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("deviceType", "0");
					ajaxParams.put("passwd", passwordStr);
					ajaxParams.put("name", userNameStr);
					// The session id is sent only if one was stored before; a first login posts
					// just the device type, password and name.
					if (!"".equals(sessionID)) {
						ajaxParams.put("sessionid", sessionID);
					}

					LoginCallBack callback = new LoginCallBack(0);
					mService.postNetwor(mService.getUrl("login"), ajaxParams,
							callback);
					LoadDialog.getInstance().showPopupWindow(username, this);

				}
			}

			break;
		case R.id.login_find_password:
			Intent intent = new Intent(LoginActivity.this, FindBackActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			logoLiaoTian();
		}
	
	}

	/**
	 * Handles both login requests: index 0 is the account login and index 1 is the visitor login,
	 * and each takes a different branch in onSuccess.
	 */
	public class LoginCallBack extends AjaxCallBack<String> {
		private int index;

		public LoginCallBack(int index) {
			this.index = index;
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// A network failure shows the same message for both login types and always closes the
			// loading popup.
			Toast.makeText(LoginActivity.this, "当前网络不可用,请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
			LoadDialog.getInstance().dismiss();

		}

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);

			LoadDialog.getInstance().dismiss();
			// parseJson has to run before resultCode is read, because the ResultObject singleton's
			// resultCode and resultMsg come from the last parsed response.
			JSONObject jsonObject = ResultObject.getInstance().parseJson(
					response);
			if (ResultObject.getInstance().resultCode == 0) {
				if (index == 0) {
					try {
						sp.setisUser(getApplicationContext(), 0);

						sp.setAutoLogin(getApplicationContext(), true);
						JSONArray jsonArray = jsonObject
								.getJSONArray("sportInfo");
						if (jsonArray != null) {
							// Each element of sportInfo becomes a SportInfo that holds its own
							// list of Sportlevelinfos. For example, two sports with three levels
							// each produce listsf with 2 entries of 3 levels apiece, and the whole
							// list replaces the application's list.
							listsf = new ArrayList<SportInfo>();

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject oo = jsonArray.getJSONObject(i);
								SportInfo sf = new SportInfo();
								int sid = oo.getInt("spcid");
								String sportname = oo.getString("sportname");
								sf.setSpcid(sid);
								sf.setSportname(sportname);
								List<Sportlevelinfos> sfinfo = new ArrayList<Sportlevelinfos>();
								JSONArray jsar = oo
										.getJSONArray("sportlevelinfos");
								for (int j = 0; j < jsar.length(); j++) {
									JSONObject o = jsar.getJSONObject(j);
									Sportlevelinfos info = new Sportlevelinfos();
									info.setFirstspcid(o.getInt("firstspcid"));
									info.setFirstsportcategoryname(o
											.getString("firstsportcategoryname"));
									info.setSecondspcid(o.getInt("secondspcid"));
									info.setSecondsportcategoryname(o
											.getString("secondsportcategoryname"));
									info.setSplid(o.getInt("splid"));
									info.setSportlevelname(o
											.getString("sportlevelname"));
									info.setSportlevelpicsrc(o
											.getString("sportlevelpicsrc"));
									info.setSportlevelvalue(o
											.getInt("sportlevelvalue"));
									info.setStatus(o.getInt("status"));
									info.setUid(o.getInt("uid"));
									info.setUsplid(o.getInt("usplid"));
									sfinfo.add(info);
								}
								sf.setSpleveinfo(sfinfo);
								listsf.add(sf);
							}
							DGApplication.getInstance().setListinfo(listsf);

						}

						// Any key missing from here on throws JSONException, which skips every
						// step after it: the user, the credentials and the navigation are never
						// stored or run.
						String sessionid = jsonObject.getString("sessionid");
						sp.setSessionid(LoginActivity.this, sessionid);

						JSONObject object = jsonObject
								.getJSONObject("userInfo");
						String crazymodelduration = jsonObject
								.getString("crazymodelduration");

						String nick = object.getString("nick");
						String name = object.getString("name");
						String picsrc = object.getString("picsrc");
						int spcid = Integer.parseInt(object.getString("spcid"));

						String phone = object.getString("phone");
						String email = object.getString("email");
						String sportcatery = object.getString("sportcatery");
						int point = object.getInt("point");
						int online = object.getInt("online");
						int hide = object.getInt("hide");
						user.setHide(hide);
						user.setVisibleonmap(object.getInt("visibleonmap"));
						user.setSportcatery(sportcatery);
						user.setSessionId(sessionid);
						user.setCrazymodelduration(crazymodelduration);

						user.setSessionId(sessionid);
						user.setPhone(phone);
						user.setEmail(email);
						user.setNick(nick);
						user.setPicsrc(picsrc);
						user.setUrl(picsrc);
						user.setPoint(point);
						user.setName(name);
						user.setOnline(online);
						user.setSpcid(spcid);
						sp.setspcid(getApplicationContext(), spcid);					
						DGApplication.getInstance().setUser(user);
						// The plain name and password are saved so that init can fill them in next
						// time and logoLiaoTian can reuse the password after SelectTypeActivity
						// returns.
						sp.setMyUserName(getApplicationContext(), userNameStr);
						sp.setMyPassword(getApplicationContext(), passwordStr);
						
						// When spcid is 0, the chat login is put off: SelectTypeActivity starts
						// with xq=logo and request code 1, and onActivityResult runs logoLiaoTian
						// only when it returns data.
						if(spcid == 0){
						Intent intent = new Intent(LoginActivity.this,SelectTypeActivity.class);
							intent.putExtra("xq", "logo");
							startActivityForResult(intent, 1);
							
						}else {
							
						// 登录环信
						EMChatManager.getInstance().login(name,	Md5Util.md5(passwordStr, "utf-8").toLowerCase(),
										new EMCallBack() {

											@Override
											public void onSuccess() {
												EMGroupManager.getInstance().loadAllGroups();
												EMChatManager.getInstance().loadAllConversations();
												// Mark 0 marks an account session, so the visitor
												// shortcut in onClick no longer applies.
												DGApplication.getInstance().setMark(0);
												startActivity(new Intent(LoginActivity.this,MainActivity.class));
											}

											@Override
											public void onProgress(int arg0,
													String arg1) {

											}

											@Override
											public void onError(int arg0,
													String arg1) {
												// The chat callback is not assumed to run on the UI
												// thread, so the toast is posted through
												// runOnUiThread.
												runOnUiThread(new Runnable() {
													public void run() {
														Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
													}
												});
											}
										});
						}

					} catch (JSONException e) {
						e.printStackTrace();

					}
				} else if (index == 1) {
					// Mark 1 records visitor mode, and the visitor button checks it later to skip
					// this request.
					DGApplication.getInstance().setMark(1);
					try {
						sp.setisUser(getApplicationContext(), 1);
						LoadDialog.getInstance().dismiss();
						String sessionid = jsonObject.getString("sessionid");
						sp.setSessionid(LoginActivity.this, sessionid);

						JSONObject object = jsonObject
								.getJSONObject("userInfo");
						String nick = object.getString("nick");
						String name = object.getString("name");
						String picsrc = object.getString("picsrc");
						String phone = object.getString("phone");
						String email = object.getString("email");
						int getspcid = sp.getspcid(LoginActivity.this);
						user.setSpcid(getspcid);
						user.setCrazymodelduration("-1");
						user.setSessionId(sessionid);
						user.setPhone(phone);
						user.setEmail(email);
						user.setNick(nick);
						user.setPicsrc(picsrc);
						user.setUrl(picsrc);						
						user.setName(name);
						
						// A server spcid of 0 falls back to the stored one. For example, a server
						// value of 0 with a stored 5 gives the user spcid 5, while a server value
						// of 3 gives 3.
						int spcid = object.getInt("spcid");
						if(spcid == 0){
							user.setSpcid(sp.getspcid(getApplicationContext()));
						}else{
						user.setSpcid(spcid);
						}
						user.setSportcatery(sp.getsportcatery(getApplicationContext()));
						DGApplication.getInstance().setUser(user);

						// The visitor path opens MainActivity directly with no chat login and
						// finishes this activity, unlike the account path.
						Intent intent = new Intent(LoginActivity.this,MainActivity.class);
						startActivity(intent);
						finish();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else {
				// The server's error message is shown only for an account login; a rejected
				// visitor login only closes the popup.
				if (index == 0) {
					Toast.makeText(LoginActivity.this,
							ResultObject.getInstance().resultMsg,
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}
	
	private void logoLiaoTian() {
		
		// This local sp hides the field. The password is the one saved at the last successful
		// account login, and the name comes from the UserEntity stored by that login.
		SharedPreferenceUtils sp = new SharedPreferenceUtils();
		String name = DGApplication.getInstance().getUserEntity().getName();
		String passwordStr = sp.getMyPassword(LoginActivity.this);
		
		// 登录环信
		EMChatManager.getInstance().login(name,
				Md5Util.md5(passwordStr, "utf-8").toLowerCase(),
				new EMCallBack() {

					@Override
					public void onSuccess() {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						DGApplication.getInstance().setMark(0);
						// Success loads the chat groups and conversations before opening
						// MainActivity, the same sequence as the direct account path.
						startActivity(new Intent(getApplicationContext(),
								MainActivity.class));

					}

					@Override
					public void onProgress(int arg0,
							String arg1) {

					}

					@Override
					public void onError(int arg0,
							String arg1) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}

	/**
	 * The back key is always consumed and returns false. With sso "left" it goes back and
	 * finishes; otherwise it removes the activity from DGApplication and ends the process with
	 * System.exit(0). Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("left".equals(sso)) {

				onBackPressed();
				finish();

			} else {
				DGApplication.getInstance().removeActivity();
				finish();
				System.exit(0);

			}

		} else {
			bool = super.onKeyDown(keyCode, event);
		}

		return bool;
	}

}
