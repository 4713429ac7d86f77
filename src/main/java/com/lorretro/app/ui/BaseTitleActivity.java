/*
 * Base activity for screens with the shared header. After setting its layout, a subclass calls
 * initTitleWidget to look up the title, message-count and add views. It can also use the toast
 * helpers.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretro.app.R;

/**
 * 带公共头部(返回键、标题、消息数、添加键)的界面。子类在 setContentView 之后调用 initTitleWidget。
 */
public class BaseTitleActivity extends FragmentActivity {

	protected TextView titleTv;

	protected View addIv;

	protected TextView msgCountTv;

	/**
	 * 取头部的控件; activity 是 View.OnClickListener 时由它处理返回键和添加键的点击
	 */
	protected void initTitleWidget(Activity activity) {
		titleTv = (TextView) activity.findViewById(R.id.header_title);
		addIv = activity.findViewById(R.id.header_add);
		msgCountTv = (TextView) activity.findViewById(R.id.header_message_count);
		// Click wiring happens only if the passed activity is a listener. The return button is
		// expected in the layout, while the add button may be absent.
		if (activity instanceof View.OnClickListener) {
			View.OnClickListener listener = (View.OnClickListener) activity;
			activity.findViewById(R.id.header_menu_or_return).setOnClickListener(listener);
			if (addIv != null) {
				addIv.setOnClickListener(listener);
			}
		}
	}

	protected void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
