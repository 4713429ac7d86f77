/*
 * Decides where the app goes at launch. onCreate prepares analytics, preferences and the network
 * service, then getVersion posts a version check whose callback either shows an update dialog or
 * calls indata. indata shows the guide pager on the first run, or hands off to mUIHandler when
 * auto-login is stored. mUIHandler replays the saved credentials to the login endpoint.
 * LoginCallBack stores the returned session and user in DGApplication and reports the position. It
 * then opens SelectTypeActivity for a result when spcid is 0, and otherwise logs in to the chat
 * server and opens MainActivity. Every failure path lands on LoginActivity with "sso" set to "no".
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.adapter.GuidePagerAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.LoadDialog;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;
import com.lorretro.app.ui.user.LoginActivity;
import com.lorretro.app.utils.Md5Util;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private ViewPager pager;
	/**
	 * Filled by getVersion before the check request is sent. If the package lookup fails it keeps
	 * its default of 0, so any server versionnum above 0 counts as newer.
	 */
	private int versionCode;
	// 引导页面的图片
	private int[] ids = { R.drawable.one, R.drawable.to, R.drawable.three,
			R.drawable.four };
	// 引导页面的视图
	private List<View> guides = new ArrayList<View>();
	/**
	 * Preference helper created in onCreate. Every routing decision (land state, auto-login,
	 * isUser) and the stored credentials are read through it.
	 */
	SharedPreferenceUtils sp;
	private String TGAName = "";
	/**
	 * Update dialog kept so its cancel button can dismiss it; null until getDialog runs.
	 */
	private Dialog dg=null;
	private NetworkService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Registered in DGApplication's activity list; the cancel branch of the update dialog
		// calls removeActivity on it.
		DGApplication.getInstance().addActivity(this);
		TGAName = SplashActivity.class.getSimpleName();
		// Automatic activity tracking is turned off, so pages are tracked by hand with TGAName in
		// onResume and onPause.
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		sp = new SharedPreferenceUtils();
		mService = NetworkService.getNetworkService(this);
		// No navigation happens until the version-check callback runs. Every outcome except a
		// newer vertype 1 version ends in indata.
		getVersion();
	}

	/**
	 * Reads the installed versionCode first because the callback compares against it. It then
	 * posts platform=android, and the reply arrives asynchronously in checkappVersionCallback.
	 */
	private void getVersion() {
		PackageManager pm = this.getPackageManager();// 包的管理者
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("platform", "android");
		checkappVersionCallback callback = new checkappVersionCallback();
		mService.postNetwor("https://api.example/boss-api/user/checkappversion", ajaxParams,
				callback);
	}

	/**
	 * Compares the server's versionnum with the installed versionCode. Only vertype 1 with a
	 * strictly higher versionnum opens the update dialog. For example, installed 5 and server 6
	 * with vertype 1 calls getDialog, while server 5, or vertype 0, calls indata. Network failure,
	 * a non-zero resultCode or a missing JSON field also go to indata.
	 */
	class checkappVersionCallback extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			indata();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(String response) {
			JSONObject jsonObject = ResultObject.getInstance().parseJson(
					response);
			// resultCode is state that parseJson just set on the ResultObject singleton, so the
			// two calls must stay in this order.
			if (ResultObject.getInstance().resultCode == 0) {
				try {
					String url = jsonObject.getString("url");
					int newversionnum = jsonObject.getInt("versionnum");
					int type = jsonObject.getInt("vertype");
					if (type == 1) {
						if (versionCode == newversionnum
								|| newversionnum < versionCode) {
							indata();
						} else {
							if (newversionnum > versionCode) {
								getDialog(url, type);
							}
						}
					} else {
						indata();
					}
				} catch (Exception e) {
					indata();
					e.printStackTrace();
				}
			} else {
				indata();
			}
		}
	}

	/**
	 * Builds a dialog from dialog_version_download. The download button opens url with an
	 * ACTION_VIEW intent and leaves the dialog showing. The cancel button dismisses it and then
	 * continues to indata when type is 0; any other type removes the activity, finishes it and
	 * exits the process. The shown dialog is returned and also kept in dg.
	 */
	public Dialog getDialog(final String url, final int type) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.dialog_version_download, null);
		Button btstart = (Button) v.findViewById(R.id.bt_email_register);
		btstart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		Button bt_quxiao = (Button) v.findViewById(R.id.bt_quxiao);
		bt_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(dg!=null){
					dg.dismiss();
				}
				if (type == 0) {
					indata();
				} else {
					DGApplication.getInstance().removeActivity();
					finish();
					System.exit(0);
				}
			}
		});
		dg = new Dialog(this, R.style.MyDialog);
		dg.setContentView(v);
		// Not cancellable, so the back key cannot dismiss the dialog and leave the splash screen
		// with no route onward.
		dg.setCancelable(false);
		dg.show();
		return dg;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TGAName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGAName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Creates one full-screen ImageView per entry in ids, scaled with FIT_XY, and hands the list
	 * to GuidePagerAdapter. Only the last page reacts to taps: it opens PrivacyStatement and
	 * finishes the splash screen.
	 */
	private void initView() {

		pager = (ViewPager) findViewById(R.id.pager);

		// 载入引导界面
		for (int i = 0; i < ids.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(ids[i]);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			guides.add(iv);
		}
		// The last index is size - 1. With the four ids that is index 3, the image from
		// R.drawable.four.
		View view = guides.get(guides.size() - 1);
		// 最后一個图片添加点击事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity.this,PrivacyStatement.class);
				startActivity(intent);
				finish();
			}
		});
		GuidePagerAdapter adapter = new GuidePagerAdapter(guides);
		pager.setAdapter(adapter);
	}

	/**
	 * A land state of 0 means the guide has not been shown yet. The pager is built and 1 is stored
	 * so later launches skip it. Otherwise a stored auto-login posts message 0 to mUIHandler;
	 * without it the splash screen finishes and LoginActivity opens.
	 */
	private void indata() {
		int landState = sp.getLandState(SplashActivity.this);
		if (landState == 0) {
			initView();
			sp.setLandState(this, 1);
		} else {
			boolean autoLogin = sp.getAutoLogin(SplashActivity.this);
			if (autoLogin) {
				mUIHandler.sendEmptyMessage(0);
			} else {
				 finish();
				Intent intent = new Intent(SplashActivity.this,
						LoginActivity.class);
				intent.putExtra("sso", "no");
				startActivity(intent);

			}
		}
	}

	/**
	 * Message 0 checks isUser and autoLogin again. Only isUser 0 with autoLogin true posts the
	 * stored name, password and session id, with deviceType 0, to the "login" URL. Message 99
	 * finishes and opens LoginActivity; message 88 only finishes.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int isUser = sp.getisUser(SplashActivity.this);
				if (isUser == 0) {
					boolean autoLogin = sp.getAutoLogin(SplashActivity.this);
					if (autoLogin) {
						String username = sp.getMyUserName(getApplicationContext());
						String password = sp.getMyPassword(getApplicationContext());
						String sessionid = sp.getSessionID(getApplicationContext());
						AjaxParams ajaxParams = new AjaxParams();
						ajaxParams.put("deviceType", "0");
						ajaxParams.put("name", username);
						ajaxParams.put("passwd", password);
						ajaxParams.put("sessionid", sessionid);
						String path = mService
								.getUrl("login");
						mService.postNetwor(path, ajaxParams,
								new LoginCallBack());
					} else {
						Intent intent = new Intent(SplashActivity.this,
								LoginActivity.class);
						intent.putExtra("sso", "no");
						startActivity(intent);
					}
				} else if (isUser == 1) {
					Intent intent = new Intent(SplashActivity.this,
							LoginActivity.class);
					intent.putExtra("sso", "no");
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(SplashActivity.this,
							LoginActivity.class);
					intent.putExtra("sso", "no");
					startActivity(intent);
					finish();
				}
				break;
			case 99:
				finish();
				Intent intent = new Intent(SplashActivity.this,
						LoginActivity.class);
				intent.putExtra("sso", "no");
				startActivity(intent);
				break;
			case 88:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reached when SelectTypeActivity (request code 1) returns. A result carrying data starts the
	 * chat login; a null data does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			logoLiaoTian();
		}
	}

	/**
	 * Logs in to the chat server with the name from the DGApplication user that LoginCallBack
	 * stored and the password from preferences. On success it loads groups and conversations, sets
	 * mark 0 and opens MainActivity. On error it opens LoginActivity and finishes.
	 */
	private void logoLiaoTian() {
		// 调用sdk登陆方法登陆聊天服务器
		SharedPreferenceUtils sp = new SharedPreferenceUtils();
		String name = DGApplication.getInstance().getUserEntity().getName();
		String mpwd = sp.getMyPassword(this);
		// Same lowercase MD5 (UTF-8) transform as in LoginCallBack, so both chat-login paths send
		// the password in the same form.
		String pwd = Md5Util.md5(mpwd, "utf-8").toLowerCase();
		EMChatManager.getInstance().login(name, pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				DGApplication.getInstance().setMark(0);
				startActivity(new Intent(getApplicationContext(),
						MainActivity.class));

			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
				intent.putExtra("sso", "no");
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Handles the auto-login reply. Failure, a non-zero resultCode or a missing JSON field all end
	 * in LoginActivity; success sets up the user and continues to type selection or chat login.
	 */
	public class LoginCallBack extends AjaxCallBack<String> {
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查您的网络设置",
					Toast.LENGTH_SHORT).show();
			// Dismisses the shared LoadDialog instance in case another screen left it showing.
			LoadDialog.getInstance().dismiss();
			Intent intent = new Intent(SplashActivity.this,
					LoginActivity.class);
			intent.putExtra("sso", "no");
			startActivity(intent);
			finish();
		}

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			JSONObject jsonObject = ResultObject.getInstance().parseJson(
					response);
			if (ResultObject.getInstance().resultCode == 0) {
				try {
					// Marks a regular user and keeps auto-login on, so the next launch takes the
					// same path through mUIHandler.
					sp.setisUser(getApplicationContext(), 0);
					String sessionid = jsonObject.getString("sessionid");
					// 记录登陆状态
					sp.setAutoLogin(getApplicationContext(), true);
					sp.setSessionid(getApplicationContext(), sessionid);
					JSONObject object = jsonObject.getJSONObject("userInfo");
					String crazymodelduration = jsonObject.getString("crazymodelduration");
					String nick = object.getString("nick");
					String name = object.getString("name");
					String picsrc = object.getString("picsrc");
					String phone = object.getString("phone");
					String email = object.getString("email");
					String sportcatery = object.getString("sportcatery");
					int point = object.getInt("point");
					int online = object.getInt("online");
					// spcid arrives as a JSON string and is parsed to int; 0 selects the
					// type-selection route below.
					int spcid = Integer.parseInt(object.getString("spcid"));
					int hide = object.getInt("hide");
					UserEntity user = new UserEntity();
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
					// Stored before the position report and the chat login because logoLiaoTian
					// and later screens read the user from DGApplication.
					DGApplication.getInstance().setUser(user);
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("sessionid", user.getSessionId());
					// Coordinates come from DGApplication fields and are turned into strings.
					// ReportpoiCallBack ignores the reply, so this request never changes
					// navigation.
					ajaxParams.put("longitude", DGApplication.getInstance()
							.longitude
							+ "");
					ajaxParams.put("latitude", DGApplication.getInstance().latitude + "");
					mService.postNetwor(mService.getUrl("reportpoi"), ajaxParams, new ReportpoiCallBack());
					// With no spcid, type selection comes first and the chat login is deferred to
					// onActivityResult with request code 1.
					if (spcid == 0) {
						Intent intent = new Intent(SplashActivity.this,
								SelectTypeActivity.class);
						intent.putExtra("xq", "SplashActivity");
						startActivityForResult(intent, 1);
					} else {
						sp.getUserName(getApplicationContext());
						String password = sp.getMyPassword(getApplicationContext());
						// The chat login uses the name from userInfo, not the stored user name;
						// the getUserName result above is discarded.
						EMChatManager.getInstance().login(
								name,
								Md5Util.md5(password, "utf-8")
										.toLowerCase(),
								new EMCallBack() {

									@Override
									public void onSuccess() {
										EMGroupManager.getInstance()
												.loadAllGroups();
										EMChatManager.getInstance()
												.loadAllConversations();
										DGApplication.getInstance().setMark(0);
										startActivity(new Intent(
												SplashActivity.this,
												MainActivity.class));
									}

									@Override
									public void onProgress(int progress,
											String status) {
									}

									@Override
									public void onError(int code,
											final String message) {
										// 环信登陆时出错，退到登陆界面
										Intent intent = new Intent(
												SplashActivity.this,
												LoginActivity.class);
										intent.putExtra("sso", "no");
										startActivity(intent);
										finish();
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
					intent.putExtra("sso", "no");
					startActivity(intent);
					finish();
				}
			} else {
				// Shows the server's resultMsg before falling back to manual login.
				Toast.makeText(SplashActivity.this,
						ResultObject.getInstance().resultMsg,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(SplashActivity.this,
						LoginActivity.class);
				intent.putExtra("sso", "no");
				startActivity(intent);
				finish();
			}
		}
	}
	
	/**
	 * Only defers to AjaxCallBack; the outcome of the position report is neither checked nor
	 * shown.
	 */
	public class ReportpoiCallBack extends AjaxCallBack<String> {
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
		}

		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
		}
	}

}
