/*
 * Shows the password-recovery choice screen: one button opens MobileFindSecondActivity for
 * recovery by phone, another opens EmailFindSecondActivity for recovery by email, and the header
 * button closes the screen. Umeng page timing is recorded by hand in onResume and onPause.
 */
package com.lorretro.app.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Find back the password page
 */
public class FindBackActivity extends BaseActivity {
	/**
	 * Screen name passed to Umeng page start and end; empty until onCreate sets it.
	 */
	private String TGANAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findback);
		DGApplication.getInstance().addActivity(this);
		TGANAME = FindBackActivity.class.getSimpleName();

		MobclickAgent.setDebugMode(true);
		// Automatic duration tracking is off, so the TGANAME page calls in onResume and onPause
		// are the only page records.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		((TextView) findViewById(R.id.header_title)).setText("找回密码");
		// Go to find back the password by phone page.
		findViewById(R.id.findback_phone_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(MobileFindSecondActivity.class);
			}
		});
		// Go to find back the password by email page.
		findViewById(R.id.findback_email_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(EmailFindSecondActivity.class);
			}
		});
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FindBackActivity.this.finish();
			}
		});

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
