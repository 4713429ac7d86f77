// Working replacement for afinal's FinalHttp: real HTTP through HttpURLConnection on a background
// thread, UTF-8 throughout. GET sends the params as a query string; POST sends them as a form, or as
// multipart/form-data when a File was put. The callback is answered on the main thread: onLoading
// while the body goes out and the reply comes in, then onSuccess(body) for a 2xx reply, or
// onFailure for an error status or an exception.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private static final int TIMEOUT = 30 * 1000;
	private static final int CHUNK = 64 * 1024;

	private final Handler main = new Handler(Looper.getMainLooper());

	public void get(String url, AjaxCallBack<String> callBack) {
		get(url, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		String query = params == null ? "" : encodeForm(params.getFields());
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		send("GET", url, null, callBack);
	}

	public void post(String url, AjaxCallBack<String> callBack) {
		post(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send("POST", url, params == null ? new AjaxParams() : params, callBack);
	}

	/**
	 * Every request starts its own thread and is tried only once; afinal runs requests on a small
	 * shared thread pool and retries on some network errors.
	 */
	private void send(final String method, final String url, final AjaxParams params,
			final AjaxCallBack<String> callBack) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method);
					conn.setRequestProperty("Accept-Charset", "UTF-8");
					if (params != null) {
						writeBody(conn, params, callBack);
					}
					int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					String body = read(in, conn.getContentLengthLong(), callBack);
					if (code >= 200 && code < 300) {
						answerSuccess(callBack, body);
					} else {
						String msg = "HTTP " + code
								+ (conn.getResponseMessage() == null ? "" : " " + conn.getResponseMessage());
						answerFailure(callBack, new IOException(msg), msg);
					}
				} catch (Exception e) {
					answerFailure(callBack, e, e.getMessage() == null ? e.toString() : e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}, "FinalHttp " + method);
		thread.setDaemon(true);
		thread.start();
	}

	/** The body is built as parts first so its full length is known and the upload can be counted. */
	private void writeBody(HttpURLConnection conn, AjaxParams params,
			AjaxCallBack<String> callBack) throws IOException {
		List<Object> parts = new ArrayList<Object>();
		if (params.getFiles().isEmpty()) {
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			parts.add(encodeForm(params.getFields()).getBytes("UTF-8"));
		} else {
			String boundary = "----FinalHttp" + UUID.randomUUID().toString().replace("-", "");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Map.Entry<String, String> e : params.getFields().entrySet()) {
				parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
						+ e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> e : params.getFiles().entrySet()) {
				File file = e.getValue();
				String type = URLConnection.guessContentTypeFromName(file.getName());
				parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
						+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
						.getBytes("UTF-8"));
				parts.add(file);
				parts.add("\r\n".getBytes("UTF-8"));
			}
			parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		long total = 0;
		for (Object part : parts) {
			total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
		}
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		long done = 0;
		byte[] buffer = new byte[CHUNK];
		for (Object part : parts) {
			if (part instanceof File) {
				InputStream in = new FileInputStream((File) part);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						answerLoading(callBack, total, done);
					}
				} finally {
					in.close();
				}
			} else {
				out.write((byte[]) part);
				done += ((byte[]) part).length;
			}
		}
		out.close();
		answerLoading(callBack, total, done);
	}

	/** length is -1 when the reply does not say; the count then grows with what was read. */
	private String read(InputStream in, long length, AjaxCallBack<String> callBack)
			throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[CHUNK];
		try {
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				answerLoading(callBack, Math.max(length, out.size()), out.size());
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	private static String encodeForm(Map<String, String> fields) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : fields.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private void answerLoading(final AjaxCallBack<String> callBack, final long count,
			final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void answerSuccess(final AjaxCallBack<String> callBack, final String body) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(body);
			}
		});
	}

	private void answerFailure(final AjaxCallBack<String> callBack, final Throwable t,
			final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, msg);
			}
		});
	}
}
