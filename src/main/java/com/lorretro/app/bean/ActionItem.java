/*
 * Pairs a drawable with a title for one action, taken either as direct values or as resource ids
 * resolved through a Context.
 */
package com.lorretro.app.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * ActionItem类，包含标题和图标信息
 */
public class ActionItem {
	public Drawable mDrawable = null;// 图标信息
	public String mTitle = null;// 标题信息

	/**
	 * 初始化一个ActionItem的布局
	 */
	public ActionItem(Drawable drawable, String title) {
		mDrawable = drawable;
		mTitle = title;
	}

	public ActionItem(Context mContext, int titleID, int drawableID) {
		// The title resource must be plain text, because the CharSequence from getText is cast to
		// String.
		mTitle = (String) mContext.getResources().getText(titleID);
		mDrawable = mContext.getResources().getDrawable(drawableID);
	}

	public ActionItem(Context mContext, String title, int drawableID) {
		mTitle = title;
		mDrawable = mContext.getResources().getDrawable(drawableID);
	}
}
