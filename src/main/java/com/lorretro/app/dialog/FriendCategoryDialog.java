/*
 * Shows a full-screen popup with three category rows and a cancel button. The rows are handled by
 * a listener the caller supplies, while cancel only closes the popup.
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
 * 好友分类dialog
 */
public class FriendCategoryDialog {

	private Context mContext;
	public PopupWindow mPopupWindow = null;
	private LayoutInflater mInflater;
	/**
	 * Must be assigned before showPopupWindow, because createPopupWindow attaches whatever
	 * listener is in this field when it builds the popup; changing it afterwards does not affect a
	 * popup already built. The listener does not close the popup, so the caller has to close it
	 * through mPopupWindow.
	 */
	public OnClickListener onClickListener;

	public FriendCategoryDialog(Context mContext) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public void showPopupWindow(View parent) {
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View v = mInflater.inflate(R.layout.friend_category_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(v,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		v.findViewById(R.id.my_quanbu).setOnClickListener(onClickListener);
		v.findViewById(R.id.my_lh).setOnClickListener(onClickListener);
		v.findViewById(R.id.my_ymq).setOnClickListener(onClickListener);

		v.findViewById(R.id.friend_category_dialog_cancel)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

		return popupWindow;
	}

}
