/*
 * Shows a full-screen popup with a QR code of the detail-page share address. The type selects the
 * address: 1 for an activity, 2 for a place, any other value for a seller.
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
import com.lorretro.app.ui.user.UserOrCodeActivity;
import com.lorretro.app.utils.Md5Util;
import com.google.zxing.WriterException;

/**
 * 活动(1)、场所(2)、商家(3)的二维码，内容是详情页分享出去的地址
 */
public class ORCodeDialog {

	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow = null;
	private int id;
	private int type;

	public ORCodeDialog(Context mContext, int id, int type) {
		this.mInflater = LayoutInflater.from(mContext);
		this.id = id;
		this.type = type;
	}

	public void showPopupWindow(View parent) {
		// A fresh popup is built on each call, and the previous one is not dismissed here.
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View v = mInflater.inflate(R.layout.orcode_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(v,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		// PopupWindow needs a background for outside touches to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		ImageView orcode = (ImageView) v.findViewById(R.id.orcode_dialog);
		try {
			// If encoding fails, the error is only printed and the image stays empty.
			orcode.setImageBitmap(UserOrCodeActivity.Create2DCode(getShareUrl()));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// 点任意处关闭
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	/**
	 * 与 ActivityDetailActivity、PlaceDetailActivity、SellerDetailActivity 的 fenxiang() 相同的地址
	 */
	public String getShareUrl() {
		String url;
		// Any type other than 1 or 2 gets the seller address.
		if (type == 1) {
			url = "http://share.example/hd/";
		} else if (type == 2) {
			url = "http://share.sample-app.example/cs/";
		} else {
			url = "http://share.app.example/sj/";
		}
		// Characters 8 to 23 of md5 of the id text are added, then the id and ".html". For
		// example, id 42 gives base + those 16 characters + "42.html".
		return url + Md5Util.md5(id + "", "UTF-8").substring(8, 24) + id + ".html";
	}

}
