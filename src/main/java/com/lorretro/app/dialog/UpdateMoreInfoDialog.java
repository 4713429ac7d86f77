/*
 * Builds a full-screen popup of update actions (notes, blacklist, report, cancel, cancel
 * attention) and shows it over a given view. showPopupWindow stores the relation code, inflates a
 * fresh layout and shows it, and the relation code decides which rows are visible. Callers then
 * attach one shared click listener to every row and later call close, so the calls must run in the
 * order show, setOnClickListener, close.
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

public class UpdateMoreInfoDialog {
	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow = null;
	private View update_info_notes;
	private View update_info_blacklist;
	private View update_info_report;
	private View update_info_cancel;
	private View update_info_cancel_attention;
	/**
	 * Relation code from the last showPopupWindow call, read only while the layout is being built.
	 */
	private int relation;
	public UpdateMoreInfoDialog(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void showPopupWindow(View view, int para_relation) {
		this.relation = para_relation;
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View view = mInflater.inflate(R.layout.dialog_update_info, null);
		update_info_notes = view.findViewById(R.id.update_info_notes);
		update_info_blacklist = view.findViewById(R.id.update_info_blacklist);
		update_info_report = view.findViewById(R.id.update_info_report);
		update_info_cancel = view.findViewById(R.id.update_info_cancel);
		update_info_cancel_attention = view.findViewById(R.id.update_info_cancel_attention);
		// The notes row stays visible only for relation 1; relation 3, for example, hides it.
		if(relation != 1) {
			update_info_notes.setVisibility(View.GONE);
		}
		// For relation 1 or 3 the cancel-attention row is forced visible; any other value leaves
		// it at the layout's own visibility.
		if(relation == 1 || relation == 3) {
			update_info_cancel_attention.setVisibility(View.VISIBLE);
		}
		PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, false);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.PopupAnimation);
		return window;
	}

	/**
	 * The row views are only assigned when the popup is built, so this must run after
	 * showPopupWindow; one listener serves all five rows and must tell them apart from the clicked
	 * view.
	 */
	public void setOnClickListener(View.OnClickListener onclick) {
		this.update_info_notes.setOnClickListener(onclick);
		this.update_info_blacklist.setOnClickListener(onclick);
		this.update_info_report.setOnClickListener(onclick);
		this.update_info_cancel.setOnClickListener(onclick);
		update_info_cancel_attention.setOnClickListener(onclick);
	}
	
	/**
	 * Must follow showPopupWindow; because the reference is cleared here, a second close without a
	 * new show fails on null.
	 */
	public void close() {
		this.mPopupWindow.dismiss();
		this.mPopupWindow = null;
	}
}
