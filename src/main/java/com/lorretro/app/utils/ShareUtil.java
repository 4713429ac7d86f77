/*
 * Hands plain text to the system share sheet.
 */
package com.lorretro.app.utils;

import android.content.Context;
import android.content.Intent;

public class ShareUtil {

	/**
	 * 通过系统的分享选择框分享文字。imagePath 各处都传 "", 只分享文字。
	 */
	public static void showShare(Context context, String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser lists every app that accepts text/plain, with "分享到" as its title.
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
