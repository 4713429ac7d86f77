/*
 * Keeps one shared, lazily created loading popup that callers show over a parent view and close
 * with dismiss.
 */
package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lorretro.app.R;

public class LoadDialog {
	
	private static LoadDialog mInstance = null;
	private PopupWindow mPopupWindow = null;
	private LayoutInflater mInflater;

	public static LoadDialog getInstance(){
		if(mInstance == null){
			mInstance = new LoadDialog();
		}
		return mInstance;
	}
	
	public void showPopupWindow(View parent,Context context) {
		// The singleton holds no context of its own, so the inflater is taken from the caller's
		// context on every show, before createPopupWindow uses it.
		mInflater = LayoutInflater.from(context);
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View v = mInflater.inflate(R.layout.dialog_load, null);
		final PopupWindow popupWindow = new PopupWindow(v,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Unlike the other popups, outside touches are not enabled here, so it is closed by
		// dismiss or the back key.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		return popupWindow;
	}
	
	public void dismiss(){
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}

	}

}
