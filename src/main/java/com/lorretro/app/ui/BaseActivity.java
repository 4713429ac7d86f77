/*
 * Base activity that gives subclasses a one-call way to open another activity by its class.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.content.Intent;

public class BaseActivity extends Activity {

	/**
	 * 打开 cls 对应的界面
	 */
	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
