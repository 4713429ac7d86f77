package com.lorretro.boss;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend replacement ("boss-api") of the app: a small HTTP(S) server keeping its data in memory.
 * HTTPS on 127.0.0.1:443 (key store -Dboss.store, password changeit), plain HTTP on 127.0.0.1:80
 * (another loopback address with -Dboss.ip, as the hosts file given to the app names it).
 * Every path after /boss-api/ is dispatched whatever the host; the other paths are /outbox (auth codes
 * sent), /admin/appversion, /admin/approvelevel (the review of a level application) and /regeocoding
 * (the reverse geocoding of the chat location picker).
 */
public class BossServer {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final Map<String, Api> ROUTES = new HashMap<>();
	static final int PAGE = 10;

	interface Api {
		Object call(Req r) throws Exception;
	}

	/** A reply with its own code and message; handlers return it, or plain data for code 0. */
	static final class Reply {
		final int code;
		final String msg;
		final Object data;

		Reply(int code, String msg, Object data) {
			this.code = code;
			this.msg = msg;
			this.data = data;
		}
	}

	/** A reply that is not the envelope (pages, files, plain text). */
	static final class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	static final class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final class Upload {
		final String filename;
		final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	/** One request: its parameters from the query and the body, and its uploaded files. */
	static final class Req {
		String path;
		final Map<String, String> p = new HashMap<>();
		final Map<String, Upload> files = new HashMap<>();

		String s(String k) {
			String v = p.get(k);
			return v == null || "null".equals(v.trim()) ? "" : v.trim();
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double d(String k, double def) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		String sid() {
			return !s("sessionid").isEmpty() ? s("sessionid") : s("sessionId");
		}

		/** The session's user, or null. */
		Store.User viewer() {
			Store.Session s = Store.sessions.get(sid());
			return s == null ? null : s.user;
		}

		Store.User user() {
			Store.User u = viewer();
			if (u == null) {
				throw fail(3, "请先登录");
			}
			return u;
		}

		/** A registered user: visitors are refused. */
		Store.User member() {
			Store.User u = user();
			if (u.visitor) {
				throw fail(2, "游客无法进行此操作,请先登录!");
			}
			return u;
		}
	}

	public static void main(String[] args) throws Exception {
		Store.seed();
		UserApi.routes(ROUTES);
		SocialApi.routes(ROUTES);
		SportApi.routes(ROUTES);
		ActivityApi.routes(ROUTES);
		PlaceApi.routes(ROUTES);
		FileApi.routes(ROUTES);
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("boss.store", "target/boss.jks"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("boss.ip", "127.0.0.1"), 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", BossServer::handle);
		HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("boss.ip", "127.0.0.1"), 80), 50);
		http.createContext("/", BossServer::handle);
		https.start();
		http.start();
		System.out.println("boss-api listening on " + System.getProperty("boss.ip", "127.0.0.1") + ":443 and :80");
	}

	static void handle(HttpExchange ex) {
		try {
			Req r = new Req();
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			r.path = path.startsWith("/boss-api/") ? path.substring(10) : path;
			readForm(r.p, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				readMultipart(r, body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			} else {
				readForm(r.p, new String(body, StandardCharsets.UTF_8));
			}
			Object out;
			try {
				Api api = ROUTES.get(r.path);
				synchronized (Store.class) {
					out = api != null ? api.call(r) : FileApi.serve(r);
				}
			} catch (ApiError e) {
				out = new Reply(e.code, e.getMessage(), null);
			} catch (RuntimeException e) {
				e.printStackTrace();
				out = new Reply(1, "请求参数不正确", null);
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			Raw raw = out instanceof Raw ? (Raw) out : new Raw("application/json;charset=UTF-8", envelope(out));
			ex.getResponseHeaders().set("Content-Type", raw.type);
			ex.sendResponseHeaders(200, raw.body.length == 0 ? -1 : raw.body.length);
			ex.getResponseBody().write(raw.body);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static byte[] envelope(Object out) {
		Reply rep = out instanceof Reply ? (Reply) out : new Reply(0, "操作成功", out);
		Map<String, Object> env = m("result", m("resultCode", rep.code, "resultMsg", rep.msg));
		if (rep.data != null) {
			env.put("data", rep.data);
		}
		return GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
	}

	static void readForm(Map<String, String> p, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Splits a multipart/form-data body: text parts go to the parameters, file parts to files. */
	static void readMultipart(Req r, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int at = all.indexOf(delim);
		while (at >= 0) {
			int head = at + delim.length();
			if (all.startsWith("--", head)) {
				break;
			}
			int start = all.indexOf("\r\n\r\n", head);
			int end = all.indexOf("\r\n" + delim, start);
			if (start < 0 || end < 0) {
				break;
			}
			String headers = new String(body, head, start - head, StandardCharsets.UTF_8);
			String name = attr(headers, "name");
			String filename = attr(headers, "filename");
			byte[] data = java.util.Arrays.copyOfRange(body, start + 4, end);
			if (filename != null) {
				r.files.put(name, new Upload(filename, data));
			} else if (name != null) {
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			at = end + 2;
		}
	}

	static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	// ---- helpers shared by the areas ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	static Reply ok(String msg, Object data) {
		return new Reply(0, msg, data);
	}

	static ApiError fail(int code, String msg) {
		return new ApiError(code, msg);
	}

	/** Page pageNo (from 1) of PAGE rows; a pageNo of 0 or less gives everything. */
	static <T> List<T> page(List<T> all, int pageNo) {
		if (pageNo <= 0) {
			return all;
		}
		int from = Math.min(all.size(), (pageNo - 1) * PAGE);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	/** Great-circle distance in metres (haversine). */
	static int dist(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	static String str(Map<String, Object> doc, String k) {
		return String.valueOf(doc.get(k));
	}

	static int num(Map<String, Object> doc, String k) {
		return ((Number) doc.get(k)).intValue();
	}

	/** Copies these parameters into a record (activity, place, seller). */
	static void strings(Map<String, Object> doc, Req r, String... keys) {
		for (String k : keys) {
			doc.put(k, r.s(k));
		}
	}

	/** Copies latitude and longitude into a record, which must have them. */
	static void position(Map<String, Object> doc, Req r) {
		double lat = r.d("latitude", Double.NaN), lng = r.d("longitude", Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			throw fail(1, "请定位坐标");
		}
		doc.put("latitude", lat);
		doc.put("longitude", lng);
	}

	/** The distance of a record from latitude/longitude of the request, -1 without them. */
	static int dis(Map<String, Object> doc, Req r) {
		double lat = r.d("latitude", Double.NaN), lng = r.d("longitude", Double.NaN);
		return Double.isNaN(lat) || Double.isNaN(lng) ? -1
				: dist(lat, lng, (Double) doc.get("latitude"), (Double) doc.get("longitude"));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A time as the app sends it ("yyyy-M-d H:m:ss") in milliseconds. */
	static long millis(String time) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:m:s");
			f.setLenient(false);
			return f.parse(time).getTime();
		} catch (java.text.ParseException e) {
			throw fail(1, "时间格式错误");
		}
	}

	/** A time as the app sends it, written back as "yyyy-MM-dd HH:mm:ss". */
	static String time(String time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis(time)));
	}
}
