/*
 * Shows a full-screen popup with three buttons that share one click listener supplied by the
 * caller. showPopupWindow must come first, because it inflates the layout and looks up the
 * buttons. The buttons do not dismiss the popup themselves; the caller calls close, once per show.
 */
package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorretro.app.R;

public class TakePhotosDialog {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow = null;
	public TakePhotosDialog(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	private View bt_paizhao;
	private View bt_bendi;
	private View bt_quxiao;
	
	/**
	 * The three buttons are looked up only here, so setOnClickListener and close are valid only
	 * after this call.
	 */
	public void showPopupWindow(View parent) {
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0); 
	}
	
	private PopupWindow createPopupWindow() {
	
		View view = mInflater.inflate(R.layout.dialog_take_photo, null);
		
		bt_paizhao=view.findViewById(R.id.bt_paizhao);
		bt_bendi=view.findViewById(R.id.bt_bendi);
		bt_quxiao=view.findViewById(R.id.bt_quxiao);
		
	
		// The popup fills the screen in both dimensions.
		final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		return mPopupWindow;
	}
	
	/**
	 * All three buttons get the same listener, so the caller tells them apart by the clicked
	 * view's id.
	 */
	public void setOnClickListener(View.OnClickListener onclick){
		
		bt_paizhao.setOnClickListener(onclick);
		bt_bendi.setOnClickListener(onclick);
		bt_quxiao.setOnClickListener(onclick);
	}
	
	public void close(){
		mPopupWindow.dismiss();
		// After this, a second close or setOnClickListener call without a new showPopupWindow hits
		// null.
		mPopupWindow = null;
	}
	
}
