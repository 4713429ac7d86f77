/*
 * Shows a full-screen popup with three choices. "All" and "attention" each post a Message with
 * what = Seller_TYPE and an int under the key "Seller_TYPE" (Seller_ALL or Seller_ATTENTION) to
 * the caller's Handler, then dismiss the popup. Cancel only dismisses. Each showPopupWindow call
 * builds a new popup.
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
import android.widget.Toast;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;

public class SellerDialog {
	
	/**
	 * Each click replaces this with a fresh Message.obtain(), so the initial instance is never
	 * sent.
	 */
	private Message msg = new Message();
	
	/**
	 * Receivers check msg.what against this value, then read the bundle int stored under the same
	 * name.
	 */
	public static final int Seller_TYPE = 9;
	
	public static final int Seller_ALL = 0;
	public static final int Seller_ATTENTION = 1;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow = null;
	
	private Handler mHandler;
	
	public SellerDialog(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mInflater = LayoutInflater.from(context);
	}
	
	public void showPopupWindow(View parent) {
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0); 
	}
	
	private PopupWindow createPopupWindow() {
		View view = mInflater.inflate(R.layout.seller_dialog, null);
		
		// This local instance shadows the field, and the click handlers below dismiss this
		// instance.
		final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		
		view.findViewById(R.id.seller_dialog_all).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("Seller_TYPE", Seller_ALL);
				// a sent Message must not be sent again
				msg = Message.obtain();
				msg.what = Seller_TYPE;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				mPopupWindow.dismiss();
			}
		});
		
		view.findViewById(R.id.seller_dialog_attention).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the application's mark is 1, only a toast is shown: no message is sent and
				// the popup stays open.
				if (DGApplication.getInstance().getMark() == 1){
					Toast.makeText(mContext, "游客禁止访问关注,请先登录!", Toast.LENGTH_SHORT).show();
				} else{
					Bundle bundle = new Bundle();
					bundle.putInt("Seller_TYPE", Seller_ATTENTION);
					msg = Message.obtain();
					msg.what = Seller_TYPE;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					mPopupWindow.dismiss();
				}
			}
		});
		
		view.findViewById(R.id.seller_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		return mPopupWindow;
	}
	
}
