/*
 * Wraps one FinalHttp client for GET and POST requests with callbacks, builds endpoint URLs for
 * several API sections, and downloads images to external storage. getNetworkService keeps one
 * shared instance in a static field, so the first context passed in is the one kept. getImage uses
 * readInStream to buffer the response and getUUID to name the saved file.
 */
package com.lorretro.app.httpmanager;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class NetworkService {
	private FinalHttp fh = null;

	private Context context;

	public static NetworkService ns = null;

	public NetworkService(Context context) {
		fh = new FinalHttp();
		this.context = context;
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static NetworkService getNetworkService(Context context) {
		if (ns == null) {
			ns = new NetworkService(context);
			return ns;
		} else {
			return ns;
		}
	}
	
	public void getNetwor(String url, AjaxCallBack<String> callBack) {
		fh.get(url, callBack);
	}

	public void getNetwor(String url, AjaxParams params,
			AjaxCallBack<String> callBack) {
		fh.get(url, params, callBack);
	}

	public void postNetwor(String url, AjaxCallBack<String> callback) {
		fh.post(url, callback);
	}

	public void postNetwor(String url, AjaxParams params,
			AjaxCallBack<String> callback) {
		fh.post(url, params, callback);
	}

	/**
	 * Appends a random number as the math query value so each built URL differs, which keeps
	 * repeated calls to the same method from producing identical URLs; the other URL builders
	 * below follow the same pattern.
	 */
	public String getUrl(String method) {
		return "https://api.service.example/boss-api/user/" + method + "?math=" + Math.random();
	}
	
	public String getActivityUrl(String method) {
		return "https://api.service.example/boss-api/activity/" + method + "?math=" + Math.random();
	}
	
	public String getPlaceUrl(String method) {
		return "https://api.service.example/boss-api/place/" + method + "?math=" + Math.random();
	}
	
	public String getSellerUrl(String method) {
		return "https://api.service.example/boss-api/biz/" + method + "?math=" + Math.random();
	}
	
	public String getWebUrl(String method) {
		return "https://api.service.example/boss-api/web/" + method + "?math=" + Math.random();
	}

	public String getUploadFileUrl(String method) {
		return "https://api.service.example/boss-api/uploadFile/" + method + "?math=" + Math.random();
	}

	/**
	 * Returns the path of the saved JPEG, or an empty string when the server answers with any
	 * status other than 200; network and file errors propagate to the caller.
	 */
	public String getImage(String path) throws Exception {
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + getUUID() + ".jpg";
		path = path.trim();
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		// Connection attempts give up after 6000 ms.
		conn.setConnectTimeout(6 * 1000);
		int code = conn.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			InputStream inputStream = conn.getInputStream();
			// 下面对获取到的输入流进行读取
			byte[] data = readInStream(inputStream);
			// 保存在内存卡
			File file = new File(filePath);
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(data);
			outStream.close();
		} else {
			// An empty path signals failure, so callers must check for it before opening the file.
			filePath = "";
		}
		return filePath;
	}

	/**
	 * 从输入流中读取数据
	 */
	public byte[] readInStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Copies in 1024-byte chunks until read returns -1, then closes both streams, so the
		// caller's input stream is fully consumed and closed.
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inputStream.close();
		return outStream.toByteArray();
	}

	/**
	 * The UUID string is 36 characters with hyphens at indexes 8, 13, 18 and 23; the substrings
	 * skip those four, leaving 32 hex digits.
	 */
	public static String getUUID() {
		String s = UUID.randomUUID().toString();
		// 去掉“-”符号
		return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18)
				+ s.substring(19, 23) + s.substring(24);
	}
}
