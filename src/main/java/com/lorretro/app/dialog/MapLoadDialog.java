/*
 * Non-cancelable dialog styled with add_dialog that shows the inflated dialog_load layout, so
 * pressing back does not dismiss it.
 */
package com.lorretro.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.lorretro.app.R;

public class MapLoadDialog extends Dialog {

	public MapLoadDialog(Activity context) {
		super(context, R.style.add_dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_load, null);
		setContentView(view);
		setCancelable(false);
	}
}
