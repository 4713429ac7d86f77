/*
 * Shows the About screen with a back button and the installed app version read from the package
 * manager.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;

/**
 * 关于我们: 显示当前版本
 */
public class InRegardToActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_regard_to);
		DGApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.header_title)).setText("关于我们");
		findViewById(R.id.header_menu_or_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView version = (TextView) findViewById(R.id.about_version_code);
		try {
			// Reads versionName for this app's own package. If the package is not found, the
			// exception is printed and the layout's text stays as it was.
			version.setText("版本号: " + getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
