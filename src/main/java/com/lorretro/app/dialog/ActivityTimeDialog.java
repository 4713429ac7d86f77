/*
 * Shows a full-screen popup for choosing a sort order. The choice goes to the caller's Handler as
 * a message with what=WHAT_DID_ORDER and a String ORDER of "createtime" or "dis" in its Bundle,
 * and the popup then closes. Cancel only closes it. Each showPopupWindow call builds a new popup
 * and shows it at the top of the parent's window.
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
 * 发起时间距离dialog
 */
public class ActivityTimeDialog {
	
	/**
	 * Message.what value used by both sort choices; the receiver distinguishes them by the ORDER
	 * string.
	 */
	public static final int WHAT_DID_ORDER = 4;

	private Context mContext;
	private Message msg = new Message();

	private Handler mHandler;
	
	private PopupWindow mPopupWindow = null;
	private LayoutInflater mInflater;

	public ActivityTimeDialog(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public void showPopupWindow(View parent) {
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View v = mInflater.inflate(R.layout.activity_time_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		// A background drawable is set because PopupWindow only reacts to outside touches and the
		// back key when it has one. With outside touch enabled, tapping outside also dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		v.findViewById(R.id.createtime).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("ORDER", "createtime");
				msg = Message.obtain();
				msg.what = WHAT_DID_ORDER;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				popupWindow.dismiss();
			}
		});
		v.findViewById(R.id.distance).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("ORDER", "dis");
				msg = Message.obtain();
				msg.what = WHAT_DID_ORDER;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				popupWindow.dismiss();
			}
		});
		
		v.findViewById(R.id.activity_time_dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

}
