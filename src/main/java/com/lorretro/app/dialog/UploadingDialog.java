/*
 * Shows a full-screen popup of three buttons from the take-photo layout over a given view and
 * passes their clicks to one caller-supplied listener. It follows the same cycle as the other
 * popups: showPopupWindow builds a fresh window and binds the buttons, setOnClickListener must
 * come after it, and close dismisses the window and clears it.
 */
package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorretro.app.R;

public class UploadingDialog {
	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow = null;
	private Button bt_paizhao;
	private Button bt_bendi;
	private Button bt_quxiao;
	public UploadingDialog(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void showPopupWindow(View view) {
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
	}

	/**
	 * Each call inflates a new view tree, so listeners set on buttons from an earlier show do not
	 * carry over.
	 */
	private PopupWindow createPopupWindow() {
		View view = mInflater.inflate(R.layout.dialog_take_photo, null);
		bt_paizhao = (Button) view.findViewById(R.id.bt_paizhao);
		bt_bendi = (Button) view.findViewById(R.id.bt_bendi);
		bt_quxiao = (Button) view.findViewById(R.id.bt_quxiao);
		PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, false);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.PopupAnimation);
		return window;
	}

	public void setOnClickListener(View.OnClickListener onclick) {
		this.bt_paizhao.setOnClickListener(onclick);
		this.bt_bendi.setOnClickListener(onclick);
		this.bt_quxiao.setOnClickListener(onclick);
	}
	
	/**
	 * Throws on null if called before showPopupWindow or twice in a row.
	 */
	public void close() {
		this.mPopupWindow.dismiss();
		this.mPopupWindow = null;
	}
}
