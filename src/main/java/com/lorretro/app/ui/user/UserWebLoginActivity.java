/*
 * Confirms a browser login that was started by scanning a QR code, then lets the user end that
 * browser session. The "connid" extra identifies the browser connection and is also stored on
 * DGApplication. The login button posts it, with step "login" and the user's session id, to the
 * scanQRLogin endpoint. When the shared ResultObject reports resultCode 0, the same button is
 * rewired to post step "logout". A successful logout clears the stored connid and returns to
 * MainActivity. Back navigation also opens MainActivity.
 */
package com.lorretro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.ui.BaseTitleActivity;
import com.lorretro.app.ui.MainActivity;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 网页二维码登录  
 *
 */
public class UserWebLoginActivity extends BaseTitleActivity{
	/**
	 * Page name reported to MobclickAgent in onResume and onPause; onCreate sets it to the class's
	 * simple name.
	 */
	private String TGANAME="";
	private TextView hint;
	private Button loginBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_web_login);
		DGApplication.getInstance().addActivity(this);
		TGANAME = UserWebLoginActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		//第三方分享初始化
		ShareSDK.initSDK(this);
		
		mService = new NetworkService(this);
		//初始化控件
		initView();
		initData();
	}
	private void initData() {
		// If the Intent has no "connid" extra this is null, and null is then stored on
		// DGApplication as well.
		connid = getIntent().getStringExtra("connid");
		DGApplication.getInstance().connid = connid;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed by returning true and opens MainActivity. This activity is not finished
		// here, so it stays in the back stack.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(this,MainActivity.class));
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private  NetworkService mService ;
	private void initView() {
		((TextView)findViewById(R.id.header_title)).setText("二维码扫描");
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserWebLoginActivity.this,MainActivity.class));
			}
		});
		//登录窗口
		loginBtn = (Button) findViewById(R.id.user_web_login);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AjaxParams params = new AjaxParams();
				params.put("connid", connid);
				params.put("step", "login");
				// The user entity is dereferenced directly, so a user must be logged in when this
				// button is pressed.
				params.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
				mService.postNetwor(mService.getWebUrl("scanQRLogin"), params, new ScanQRLoginCallBack());
			}
		});
		//取消窗口
		findViewById(R.id.user_web_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hint = (TextView) findViewById(R.id.user_web_login_hint);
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
	
	class ScanQRLoginCallBack extends AjaxCallBack<String>{

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(UserWebLoginActivity.this, "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(String t) {
			try {
				// parseJson fills the ResultObject singleton, and resultCode is read from that
				// shared instance right after. A parse error goes to the catch, which only prints
				// the stack trace and leaves the screen as it was.
				ResultObject.getInstance().parseJson(t);
				if(ResultObject.getInstance().resultCode == 0){
					hint.setText("你已在浏览器上登录网页聊天");
					loginBtn.setText("退出网页版聊天");
					// Replacing the listener turns the login button into a logout button. The
					// cancel button is hidden once the server accepts the login.
					loginBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AjaxParams params = new AjaxParams();
							params.put("connid", connid);
							params.put("step", "logout");
							params.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
							mService.postNetwor(mService.getWebUrl("scanQRLogin"), params, new ScanQRLoginCallBack2());
						}
					});
					findViewById(R.id.user_web_cancel).setVisibility(View.GONE);
				}else{
					Toast.makeText(UserWebLoginActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	class ScanQRLoginCallBack2 extends AjaxCallBack<String>{

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			Toast.makeText(UserWebLoginActivity.this, "当前网络不可用,请检查您的网络设置", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(String t) {
			try {
				ResultObject.getInstance().parseJson(t);
				if(ResultObject.getInstance().resultCode == 0){
					// Clears the connection id that initData stored, then replaces this screen
					// with MainActivity.
					DGApplication.getInstance().connid = "";
					startActivity(new Intent(UserWebLoginActivity.this,MainActivity.class));
					finish();
				}else{
					Toast.makeText(UserWebLoginActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private String connid = "";
	@Override
	protected void onDestroy() {
		// Pairs with the ShareSDK.initSDK call in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
