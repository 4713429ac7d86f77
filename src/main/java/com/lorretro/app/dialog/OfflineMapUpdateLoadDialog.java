/*
 * Full-screen popup offering four actions for one stored offline-map entry. showPopupWindow saves
 * the status code, builds a new window from dialog_offline_map_update_load and shows it at the top
 * of the given view. setOnClickListener then sends all four buttons to one listener, and close
 * dismisses the window and drops it. The status code sets the status button's label or hides the
 * button.
 */
package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretro.app.R;

public class OfflineMapUpdateLoadDialog {
	private PopupWindow mPopupWindow = null;
	private LayoutInflater mInflater;
	private View offline_map_load_look;
	private View offline_map_load_status;
	private View offline_map_load_delete;
	private View offline_map_load_cancel;
	/**
	 * Status code from the caller; it is read only while the window is built, so it must be set
	 * before createPopupWindow runs.
	 */
	private int status;
	
	public OfflineMapUpdateLoadDialog(Context context){
		mInflater = LayoutInflater.from(context);
	}
	/**
	 * Call this before setOnClickListener, which uses the button views this call creates.
	 */
	public void showPopupWindow(View view, int status) {
		this.status = status;
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View view = mInflater.inflate(R.layout.dialog_offline_map_update_load, null);
		
		offline_map_load_look = view.findViewById(R.id.offline_map_load_look);
		offline_map_load_status = view.findViewById(R.id.offline_map_load_status);
		offline_map_load_delete = view.findViewById(R.id.offline_map_load_delete);
		offline_map_load_cancel = view.findViewById(R.id.offline_map_load_cancel);
		// 创建一个PopuWidow对象
		PopupWindow mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		// Outside touches and focus are enabled here, and the focus setting overrides the false
		// passed to the constructor; the background is set with them so a touch outside the
		// content can dismiss the window.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		/**设置其动画**/
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		TextView tv = (TextView) view.findViewById(R.id.offline_map_load_status_tv);
		// Codes 0 and 4 hide the status button, 1 and 3 share one label, and 2 gets another; any
		// other code keeps the layout's own text.
		if (status == 0) {
			offline_map_load_status.setVisibility(View.GONE);
		} else if (status == 1) {
			tv.setText("\u5f00\u59cb\u4e0b\u8f7d");
		} else if (status == 2) {
			tv.setText("\u6682\u505c\u4e0b\u8f7d");
		} else if (status == 3) {
			tv.setText("\u5f00\u59cb\u4e0b\u8f7d");
		} else if (status == 4) {
			offline_map_load_status.setVisibility(View.GONE);
		}
		return mPopupWindow;
	}
	/**
	 * All four buttons share one listener, which tells them apart by view id.
	 */
	public void setOnClickListener(View.OnClickListener onclick){
		offline_map_load_look.setOnClickListener(onclick);
		offline_map_load_status.setOnClickListener(onclick);
		offline_map_load_delete.setOnClickListener(onclick);
		offline_map_load_cancel.setOnClickListener(onclick);
	}
	/**
	 * Valid only after showPopupWindow, because it dismisses the window that call created.
	 */
	public void close(){
		mPopupWindow.dismiss();
		mPopupWindow = null;
	}
}
