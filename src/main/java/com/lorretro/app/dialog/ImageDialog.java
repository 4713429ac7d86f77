/*
 * Shows an image full screen from a server-relative path. One view loads the path as given and the
 * other loads a large variant derived from it, both through FinalBitmap. A tap on the popup closes
 * it.
 */
package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorretro.app.R;

import net.tsz.afinal.FinalBitmap;

public class ImageDialog {

	private PopupWindow mPopupWindow = null;
	private LayoutInflater mInflater;
	private String path;
	private FinalBitmap fb;

	public ImageDialog(Context context,String path) {
		this.mInflater = LayoutInflater.from(context);
		this.path = path;
		fb = FinalBitmap.create(context);
	}

	public void showPopupWindow(View parent) {
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View v = mInflater.inflate(R.layout.image_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(v,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		
		ImageView image = (ImageView)v.findViewById(R.id.image);
		fb.display(image, "https://api.example/boss-api" + path);
		
		ImageView iv = (ImageView) v.findViewById(R.id.image_dialog);
		// the large version of an image is stored as "<name>_big.<ext>"
		String[] files = path.split("[.]");
		String bigPath = path;
		// With no dot the path is used unchanged; otherwise the first two dot-separated parts are
		// joined, e.g. "/img/p1.jpg" gives "/img/p1_big.jpg".
		if( files.length > 1){
			bigPath = files[0] + "_big." + files[1];				
		}
		fb.display(iv, "https://api.example/boss-api" + bigPath);
		
		// The listener sits on the popup's root view, so a tap there dismisses the popup.
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

}
