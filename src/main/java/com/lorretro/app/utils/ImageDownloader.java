/*
 * Fetches an image on a new background thread and saves the bytes into the photo cache folder. It
 * then shows the decoded bitmap on the main thread; any failure is printed and the view is left
 * unchanged.
 */
package com.lorretro.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载用户头像: 显示到 ImageView, 并存为缓存目录下的 head + 扩展名(如 head.jpg),
 * 未选新头像时保存资料会上传这个文件。
 */
public class ImageDownloader {

	private Handler handler;

	public ImageDownloader(Context context) {
		// Bound to the main looper so the bitmap is set on the UI thread even though the download
		// runs elsewhere.
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * @param timeout 连接和读取的超时, 秒
	 */
	public void download(final String url, final ImageView view, final int timeout) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
					// Converts seconds to milliseconds; 5 gives 5000 ms for both connecting and
					// reading.
					conn.setConnectTimeout(timeout * 1000);
					conn.setReadTimeout(timeout * 1000);
					// Any status other than 200 ends the thread with nothing saved or shown.
					if (conn.getResponseCode() != 200) {
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					final byte[] data = out.toByteArray();
					File folder = new File(Constant.PHOTOCACHE_FOLDER);
					folder.mkdirs();
					// The last four characters of the URL become the extension, so ".../a.png"
					// gives head.png; an existing file of the same name is overwritten.
					FileOutputStream file = new FileOutputStream(new File(folder,
							"head" + url.substring(url.length() - 4)));
					file.write(data);
					file.close();
					// The file is written before decoding, so it is saved even when the bytes do
					// not decode to an image.
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
