/*
 * Shows a full-screen popup that picks a sort order. Each of the two choices posts a Message with
 * what = WHAT_DID_SCREEN and a String under the key "ORDER" ("createtime" or "dis") to the
 * caller's Handler, then dismisses. Cancel only dismisses. Each showPopupWindow call builds a new
 * popup.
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
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorretro.app.R;

public class TimeActivityDialog {
	
	/**
	 * Receivers check msg.what against this value, then read the "ORDER" string from the message's
	 * data bundle.
	 */
	public static final int WHAT_DID_SCREEN = 4;
	
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow = null;
	
	private Handler mHandler;
	
	/**
	 * Each click replaces this with a fresh Message.obtain(), so the initial instance is never
	 * sent.
	 */
	private Message msg = new Message();
	
	public TimeActivityDialog(Context context, Handler handler) {
		mHandler = handler;
		mInflater = LayoutInflater.from(context);
	}
	
	public void showPopupWindow(View parent) {
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0); 
	}
	
	private PopupWindow createPopupWindow() {
	
		View view = mInflater.inflate(R.layout.activity_time_dialog, null);
		
	
		// This local instance shadows the field, and the click handlers below dismiss this
		// instance.
		final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		
		view.findViewById(R.id.activity_time_dialog_time).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("ORDER", "createtime");
				// a sent Message must not be sent again
				msg = Message.obtain();
				msg.what = WHAT_DID_SCREEN;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				mPopupWindow.dismiss();
			}
		});
		view.findViewById(R.id.activity_time_dialog_dis).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// A receiver tells the two options apart only by this string.
				bundle.putString("ORDER", "dis");
				msg = Message.obtain();
				msg.what = WHAT_DID_SCREEN;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				mPopupWindow.dismiss();
			}
		});
		view.findViewById(R.id.activity_time_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		
		return mPopupWindow;
	}
}
