package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorretro.app.R;
import com.lorretro.app.utils.Md5Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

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
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private PopupWindow createPopupWindow() {
		View v = mInflater.inflate(R.layout.orcode_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(v,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		ImageView orcode = (ImageView) v.findViewById(R.id.orcode_dialog);
		try {
			orcode.setImageBitmap(Create2DCode(getShareUrl()));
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
		if (type == 1) {
			url = "http://share.example/hd/";
		} else if (type == 2) {
			url = "http://share.sample-app.example/cs/";
		} else {
			url = "http://share.app.example/sj/";
		}
		return url + Md5Util.md5(id + "", "UTF-8").substring(8, 24) + id + ".html";
	}

	public Bitmap Create2DCode(String url) throws WriterException {
		// 生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		BitMatrix matrix = new MultiFormatWriter().encode(url,
				BarcodeFormat.QR_CODE, 900, 900);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

}
