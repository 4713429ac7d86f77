/*
 * Shows a full-screen popup with update, delete and cancel photo options over a given view. Each
 * showPopupWindow inflates a new layout and rebinds the three option views, which
 * setOnClickListener then wires to one shared listener; close dismisses the window and drops it.
 */
package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorretro.app.R;

public class UpdatePhotosDialog {
	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow = null;
	private View updatePhoto;
	private View deletePhoto;
	private View cancelPhoto;
	public UpdatePhotosDialog(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void showPopupWindow(View view) {
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View view = mInflater.inflate(R.layout.dialog_update_photo, null);
		updatePhoto = view.findViewById(R.id.update_photo);
		deletePhoto = view.findViewById(R.id.delete_photo);
		cancelPhoto = view.findViewById(R.id.cancel_photo);
		// The window fills its parent in both directions and is focusable and outside-touchable,
		// with a background drawable set so touches outside the content can dismiss it.
		PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, false);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.PopupAnimation);
		return window;
	}

	/**
	 * Only valid after showPopupWindow, because the option views stay null until createPopupWindow
	 * runs.
	 */
	public void setOnClickListener(View.OnClickListener onclick) {
		this.updatePhoto.setOnClickListener(onclick);
		this.deletePhoto.setOnClickListener(onclick);
		this.cancelPhoto.setOnClickListener(onclick);
	}
	
	public void close() {
		this.mPopupWindow.dismiss();
		this.mPopupWindow = null;
	}
}
