/*
 * Base for fragments that load one of five kinds of content around a position. refresh only
 * records the chosen MainAction, and each subclass supplies one loader per kind that takes a
 * latitude and a longitude.
 */
package com.lorretro.app.widget;

import android.support.v4.app.Fragment;

import com.lorretro.app.enumeration.MainAction;

/**
 * 按 MainAction 加载数据的 fragment 的基类。参数里 ACTION 存 MainAction 的 ordinal。
 */
public abstract class AbsFragment extends Fragment {

	/**
	 * Argument key whose value is the ordinal of the action.
	 */
	static final String ACTION = "action";

	protected MainAction mMainAction;

	/**
	 * 切换到 action, 子类随后按 mMainAction 重新加载
	 */
	public void refresh(MainAction action) {
		// Nothing is reloaded here; subclasses read mMainAction when they reload.
		mMainAction = action;
	}

	protected abstract void onNearByAction(double latitude, double longitude);

	protected abstract void onPlaceAction(double latitude, double longitude);

	protected abstract void onActivityAction(double latitude, double longitude);

	protected abstract void onSellerAction(double latitude, double longitude);

	protected abstract void onFriendAction(double latitude, double longitude);
}
