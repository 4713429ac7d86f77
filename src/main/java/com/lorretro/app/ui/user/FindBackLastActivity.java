/*
 * Shows a screen whose two actions, the main button and the header return, both finish the
 * activity and go back to whatever lies below it in the back stack. Page views are reported to
 * analytics under the simple class name, started in onResume and ended in onPause.
 */
package com.lorretro.app.ui.user;

import android.os.Bundle;
import android.view.View;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class FindBackLastActivity extends BaseActivity {
	private String TGANAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findback_last);
		DGApplication.getInstance().addActivity(FindBackLastActivity.this);
		TGANAME = FindBackLastActivity.class.getSimpleName();
		MobclickAgent.setDebugMode(true);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		findViewById(R.id.bt_phonefind_last).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FindBackLastActivity.this.finish();
					}
				});

		findViewById(R.id.header_menu_or_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						FindBackLastActivity.this.finish();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same TGANAME as onPause, so the analytics start and end events for this page
		// match.
		MobclickAgent.onPageStart(TGANAME); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGANAME);
		MobclickAgent.onPause(this);
	}

}
