/*
 * Shows a full-screen popup for choosing between the all and attention place options. The choice
 * goes to the caller's Handler as a message with what=PLACE_TYPE and an int PLACE_TYPE entry of
 * PLACE_ALL or PLACE_ATTENTION. Cancel only closes the popup.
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
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;

/**
 * 选择区域dialog
 */
public class PlaceDialog {
	
	/**
	 * Message.what for both choices; PLACE_ALL (0) and PLACE_ATTENTION (1) are the values put in
	 * the bundle, not what codes.
	 */
	public static final int PLACE_TYPE = 9;
	public static final int PLACE_ALL = 0;
	public static final int PLACE_ATTENTION = 1;
	
	private Context mContext;
	private Message msg = new Message();
	
	private Handler mHandler;
	
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow  = null;
	
	public PlaceDialog(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public void showPopupWindow(View parent) {
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View v = mInflater.inflate(R.layout.place_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		v.findViewById(R.id.place_dialog_all).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("PLACE_TYPE", PlaceDialog.PLACE_ALL);
				// A fresh pooled Message is taken per click, since one that has already been sent
				// cannot be queued again.
				msg = Message.obtain();
				msg.what = PLACE_TYPE;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				popupWindow.dismiss();
			}
		});
		v.findViewById(R.id.place_dialog_attention).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the application's mark is 1, the attention choice is refused with a toast
				// asking the user to log in first. No message is sent and the popup stays open.
				// Any other mark reports PLACE_ATTENTION and closes it.
				if( DGApplication.getInstance().getMark() == 1 ){
					Toast.makeText(mContext, "游客禁止访问关注,请先登录!", Toast.LENGTH_SHORT).show();
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("PLACE_TYPE", PlaceDialog.PLACE_ATTENTION);
					msg = Message.obtain();
					msg.what = PLACE_TYPE;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					popupWindow.dismiss();
				}
			}
		});
		v.findViewById(R.id.place_dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

}
