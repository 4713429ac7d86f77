/*
 * Shows a full-screen popup with three choices and a cancel button. Each choice is sent to the
 * caller's Handler as a message with what=WHAT_DID_SCREEN and an int ACTIVITY_STATIC of 1, 2 or 3
 * in its Bundle, and then the popup closes. Cancel only closes the popup. The caller builds this
 * with a Handler and then calls showPopupWindow.
 */
package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lorretro.app.R;

/**
 * 活动dialog
 */
public class ActivityDialog {
	
	/**
	 * Message.what value shared by all three choices; the receiving Handler tells them apart by
	 * the ACTIVITY_STATIC entry.
	 */
	public static final int WHAT_DID_SCREEN = 3;

	private Message msg = new Message();

	private Handler mHandler;
	
	private PopupWindow mPopupWindow = null;
	private LayoutInflater mInflater;

	public ActivityDialog(Context mContext, Handler mHandler) {
		this.mHandler = mHandler;
		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Each call inflates a new popup and replaces the reference in mPopupWindow. It is anchored at
	 * the top with no offset and sized FILL_PARENT, so it covers the whole window.
	 */
	public void showPopupWindow(View parent) {
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View v = mInflater.inflate(R.layout.activity_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		v.findViewById(R.id.activity_can_signup).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("ACTIVITY_STATIC", 1);
				// A fresh pooled Message is obtained on every click, because a Message that has
				// already been sent cannot be queued again.
				msg = Message.obtain();
				msg.what = WHAT_DID_SCREEN;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				popupWindow.dismiss();
			}
		});
		v.findViewById(R.id.activity_already_apply).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("ACTIVITY_STATIC", 2);
				msg = Message.obtain();
				msg.what = WHAT_DID_SCREEN;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				popupWindow.dismiss();
			}
		});
		v.findViewById(R.id.activity_already_finish).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("ACTIVITY_STATIC", 3);
				msg = Message.obtain();
				msg.what = WHAT_DID_SCREEN;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				popupWindow.dismiss();
			}
		});
		v.findViewById(R.id.activity_dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

}
