/*
 * Holds the text, bitmap and click listener for one custom entry; callers fill the public fields
 * directly.
 */
package com.lorretro.app.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {

	public String label; // 显示的文本
	public Bitmap logo; // 显示的图标
	public View.OnClickListener listener; // 点击后的事件监听

}
