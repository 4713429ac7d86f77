/*
 * Settings screen whose header button closes it, whose title is set in code, and whose offline-map
 * row opens OfflineMapActivity.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretro.app.R;

public class YoukeSettingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youke_settings);
		initView();
	}
	private void initView() {
		// The return button only finishes this activity, going back to whatever screen launched
		// it.
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.header_title)).setText("系统设置");
		findViewById(R.id.rl_offline_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(YoukeSettingActivity.this,OfflineMapActivity.class));
			}
		});
	}
}
