/*
 * Bitmap helpers for scaling, size-limited recompression, saving into the photo cache, and
 * downloads that report back through a Handler. Downloads from getImage and getImageEntity share
 * one background thread, so they run one after another in the order they were queued. Each result
 * is sent as a Message with what = 0, or -1 for an image marked last; a failed download sends
 * nothing except in that last case.
 */
package com.lorretro.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorretro.app.bean.UserEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageTools {

	// 压缩后图片的最长边
	private static final int MAX_SIDE = 800;

	// 压缩后图片的最大字节数
	private static final int MAX_BYTES = 100 * 1024;

	// 下载按调用的先后顺序一张一张进行, 最后一张的消息总在最后
	private static final ExecutorService DOWNLOADER = Executors.newSingleThreadExecutor();

	/**
	 * 把图片缩放到 newWidth x newHeight
	 */
	public static Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// Width and height scale separately, so the aspect ratio is not kept; 400x200 to 100x100
		// scales by 0.25 and 0.5.
		matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 压缩选取的图片: 最长边不超过 MAX_SIDE, JPEG 质量逐步降低直到不超过 MAX_BYTES
	 */
	public static Bitmap compressImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > MAX_SIDE) {
			// Both sides shrink by the same factor, so 1600x1200 becomes 800x600; integer division
			// rounds down.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
					bitmap.getHeight() * MAX_SIDE / side, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps through 100, 90 and so on down to 10, and stops there even if the result
		// is still above MAX_BYTES.
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		// The compressed JPEG is decoded back, so the returned bitmap carries the JPEG loss at the
		// scaled pixel size.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 把图片存为缓存目录下的 JPEG 文件, 返回文件路径; 图片为空或写入失败返回 null
	 */
	public static String storeInSD(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File folder = new File(Constant.PHOTOCACHE_FOLDER);
		folder.mkdirs();
		// Named by the current time in milliseconds, so each call writes a new file.
		File file = new File(folder, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * 后台下载图片, 下载成功发 what = 0 (obj 为图片); isLast == 1 时是最后一张, 无论成败都发 what = -1
	 */
	public static void getImage(final Handler handler, final String url, final int isLast) {
		DOWNLOADER.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				// For the last image the -1 message goes out even when download returned null, so
				// obj may be null.
				if (isLast == 1) {
					handler.sendMessage(handler.obtainMessage(-1, bitmap));
				} else if (bitmap != null) {
					handler.sendMessage(handler.obtainMessage(0, bitmap));
				}
			}
		});
	}

	/**
	 * 后台下载用户的地图图标, 成功时发 what = 0, obj 为图片, data 里 "entity" 为该用户
	 */
	public static void getImageEntity(final Handler handler, final String url, final UserEntity entity) {
		DOWNLOADER.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				// A failed download sends nothing for this user.
				if (bitmap != null) {
					Message msg = handler.obtainMessage(0, bitmap);
					Bundle data = new Bundle();
					data.putSerializable("entity", entity);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			// Fixed timeouts: 6 s to connect, 10 s to read.
			conn.setConnectTimeout(6 * 1000);
			conn.setReadTimeout(10 * 1000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// decodeStream yields null for data it cannot decode; a non-200 status or any
			// exception also gives null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
