/*
 * Shows a full-screen popup with three selection rows and a cancel button. The rows are handled by
 * a listener set through setOnClick, and cancel just closes the popup. dismiss lets the caller
 * close the popup after handling a choice.
 */
package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lorretro.app.R;

/**
 * 好友/关注/粉丝选择dialog
 */
public class FriendDialog {

	private Context mContext;
	public PopupWindow mPopupWindow = null;
	private LayoutInflater mInflater;
	public OnClickListener onClickListener;

	public FriendDialog(Context mContext) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public void showPopupWindow(View parent) {
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View v = mInflater.inflate(R.layout.friend_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(v,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		// The rows get the listener set before this popup was built; calling setOnClick later does
		// not rewire an existing popup.
		v.findViewById(R.id.my_haoyou).setOnClickListener(onClickListener);
		v.findViewById(R.id.my_guanzhu).setOnClickListener(onClickListener);
		v.findViewById(R.id.my_fensi).setOnClickListener(onClickListener);

		v.findViewById(R.id.friend_dialog_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

		return popupWindow;
	}

	public void setOnClick(OnClickListener onClick) {
		this.onClickListener = onClick;
	}

	/**
	 * Does nothing if showPopupWindow was never called; otherwise closes the most recently built
	 * popup.
	 */
	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}

	}

}
