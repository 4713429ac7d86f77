/*
 * Starting screen for sign-up that sends the user to phone or email registration, or over to
 * login, and adds itself to the application's activity list. Like the other pages, it tracks its
 * page time with MobclickAgent by hand, using the class's simple name as the label.
 */
package com.lorretro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends BaseActivity {
	private String TGANAME = "";// 友盟需要的

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		DGApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.header_title)).setText("注册");
		
		TGANAME=RegisterActivity.class.getSimpleName();
		//友盟相关
		MobclickAgent.setDebugMode(true);	//设置调试模式		
		MobclickAgent.openActivityDurationTrack(false);	//禁止默认的页面统计方式，这样将不会再自动统计Activity。
		MobclickAgent.updateOnlineConfig(this);
		
		findViewById(R.id.register_phone_bt).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// openActivity comes from BaseActivity; this screen is not finished here,
						// so back from the phone or email form returns to it, unlike the login
						// link below.
						openActivity(MobileRegisterActivity.class);
					}
				});
		
		findViewById(R.id.register_email_bt).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						openActivity(EmailRegisterActivity.class);
					}
				});
		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						finish();
					}
				});
		
		findViewById(R.id.register_gologin_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
				// The "sso" extra with value "no" is read by LoginActivity; its effect is decided
				// there.
				intent.putExtra("sso", "no");
				startActivity(intent);
				// Finishing right after startActivity takes this screen off the back stack, so
				// back from login does not return here.
				RegisterActivity.this.finish();
			}
		});
	}

	
    //友盟相关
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

}
