// Part of boss-api, the backend replacement in stubs/server; not the real backend.
package com.lorretro.boss;

import static com.lorretro.boss.BossServer.dist;
import static com.lorretro.boss.BossServer.fail;
import static com.lorretro.boss.BossServer.m;
import static com.lorretro.boss.BossServer.ok;

import com.lorretro.boss.BossServer.Api;
import com.lorretro.boss.BossServer.Raw;
import com.lorretro.boss.BossServer.Req;
import com.lorretro.boss.Store.Session;
import com.lorretro.boss.Store.User;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts, auth codes (through the outbox), sessions, the own profile and its settings, the app
 * version record, the recommend page, the privacy statement and the web QR login.
 */
final class UserApi {
	static final SecureRandom RANDOM = new SecureRandom();
	static final long CRAZY_MS = 3 * 3600 * 1000L;

	static void routes(Map<String, Api> r) {
		r.put("user/getphoneauthcode", q -> authcode(q, "phone"));
		r.put("user/getemailauthcode", q -> authcode(q, "email"));
		r.put("user/getemailauthcodenew", q -> authcode(q, "email"));
		r.put("userauth/verifyauthcode", UserApi::verifyauthcode);
		r.put("user/resetpasswd", UserApi::resetpasswd);
		r.put("user/resetpasswdbyemail", UserApi::resetpasswd);
		r.put("user/registerviaphone", q -> register(q, "phone"));
		r.put("user/registerviaemail", q -> register(q, "email"));
		r.put("user/bindmobile", q -> bind(q, "phone"));
		r.put("user/bindemail", q -> bind(q, "email"));
		r.put("user/login", UserApi::login);
		r.put("user/visitorlogin", UserApi::visitorlogin);
		r.put("user/logout", UserApi::logout);
		r.put("user/updatepasswd", UserApi::updatepasswd);
		r.put("user/reportpoi", UserApi::reportpoi);
		r.put("user/getprofile", UserApi::getprofile);
		r.put("user/updateprofile", UserApi::updateprofile);
		r.put("user/setuserprivacy", UserApi::setuserprivacy);
		r.put("user/opencrazymodel", q -> crazy(q, true));
		r.put("user/closecrazymodel", q -> crazy(q, false));
		r.put("user/setuseronlinemodel", UserApi::setuseronlinemodel);
		r.put("user/changeusermodelonmap", UserApi::changeusermodelonmap);
		r.put("user/checkappversion", q -> new LinkedHashMap<>(Store.version));
		r.put("user/getprivacystatement", q -> Store.privacyStatement);
		r.put("software/recommend", UserApi::recommend);
		r.put("web/scanQRLogin", UserApi::scanQRLogin);
		r.put("/outbox", UserApi::outbox);
		r.put("/admin/appversion", UserApi::appversion);
	}

	// ---- auth codes and accounts ----

	/** Sends a code (type 1 register, 2 reset password, 3 bind) to a phone or e-mail through the outbox. */
	static Object authcode(Req r, String kind) {
		boolean phone = "phone".equals(kind);
		String to = r.s(kind);
		if (phone ? !to.matches("1\\d{10}") : !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw fail(1, phone ? "手机号码格式不正确" : "邮箱格式不正确");
		}
		int type = r.i("type", 1);
		User owner = Store.byLogin(to);
		Session s;
		if (type == 3) {
			User me = r.member();
			if (owner != null && owner != me) {
				throw fail(1, phone ? "该手机号已被其他用户绑定" : "该邮箱已被其他用户绑定");
			}
			s = Store.sessions.get(r.sid());
		} else {
			if (type == 2 && owner == null) {
				throw fail(1, phone ? "该手机号尚未注册" : "该邮箱尚未注册");
			}
			if (type != 2 && owner != null) {
				throw fail(1, phone ? "该手机号已注册" : "该邮箱已注册");
			}
			s = session(null);
			s.target = to;
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		Store.codes.put(type + ":" + to, code);
		Store.outbox.put(to, code);
		return ok(phone ? "获取验证码成功" : "验证码已发送到您的邮箱", m("sessionid", s.id));
	}

	static void check(int type, String to, String code, int failCode) {
		if (code.isEmpty() || !code.equals(Store.codes.get(type + ":" + to))) {
			throw fail(failCode, "验证码错误");
		}
		Store.codes.remove(type + ":" + to);
	}

	/** Checks the reset code of the session getphoneauthcode / getemailauthcodenew (type 2) gave. */
	static Object verifyauthcode(Req r) {
		Session s = Store.sessions.get(r.sid());
		int failCode = s != null && s.target.contains("@") ? 1 : 10;
		if (s == null || s.target.isEmpty()) {
			throw fail(failCode, "请先获取验证码");
		}
		check(2, s.target, r.s("authcode"), failCode);
		s.verified = true;
		return ok("验证成功", null);
	}

	static Object resetpasswd(Req r) {
		Session s = Store.sessions.get(r.sid());
		if (s == null || !s.verified) {
			throw fail(1, "请先验证验证码");
		}
		Store.byLogin(s.target).passwd = password(r.s("newPasswd"));
		Store.sessions.remove(s.id);
		return ok("密码重置成功,请重新登录", null);
	}

	static Object register(Req r, String kind) {
		String to = r.s(kind), name = r.s("name"), passwd = password(r.s("passwd"));
		if (!name.matches("[a-zA-Z]\\w{1,29}")) {
			throw fail(1, "用户名须以字母开头,由2-30位字母、数字或下划线组成");
		}
		if (Store.byName(name) != null) {
			throw fail(1, "用户名已存在");
		}
		if (to.isEmpty() || Store.byLogin(to) != null) {
			throw fail(1, "phone".equals(kind) ? "该手机号已注册" : "该邮箱已注册");
		}
		check(1, to, r.s("authcode"), 1);
		User u = user(false);
		u.name = name;
		u.nick = name;
		u.passwd = passwd;
		if ("phone".equals(kind)) {
			u.phone = to;
		} else {
			u.email = to;
		}
		u.online = true;
		Map<String, Object> info = loginInfo(u);
		info.put("passwd", passwd);
		return ok("注册成功", m("sessionid", session(u).id, "userInfo", info));
	}

	static Object bind(Req r, String kind) {
		User me = r.member();
		String to = r.s(kind);
		if (!me.passwd.equals(r.s("passwd"))) {
			throw fail(1, "密码错误");
		}
		User owner = Store.byLogin(to);
		if (owner != null && owner != me) {
			throw fail(1, "phone".equals(kind) ? "该手机号已被其他用户绑定" : "该邮箱已被其他用户绑定");
		}
		check(3, to, r.s("authcode"), 1);
		if ("phone".equals(kind)) {
			me.phone = to;
		} else {
			me.email = to;
		}
		return ok("绑定成功", null);
	}

	static String password(String p) {
		if (!p.matches("\\w{6,16}")) {
			throw fail(1, "密码须为6-16位字母、数字或下划线");
		}
		return p;
	}

	/** name is the login name, the phone or the e-mail. */
	static Object login(Req r) {
		User u = Store.byLogin(r.s("name"));
		if (u == null || !u.passwd.equals(r.s("passwd"))) {
			throw fail(1, "用户名或密码错误");
		}
		u.online = true;
		return ok("登录成功", m("sessionid", session(u).id, "crazymodelduration", crazyDuration(u), "userInfo",
				loginInfo(u), "sportInfo", SportApi.sportInfo(u)));
	}

	/** Resumes the visitor of the given session, or makes a new one. */
	static Object visitorlogin(Req r) {
		User u = r.viewer();
		Session s = Store.sessions.get(r.sid());
		if (u == null || !u.visitor) {
			u = user(true);
			s = session(u);
		}
		Store.Cat c = Store.cats.get(r.i("spcid", 0));
		if (c != null && c.parentid == 0) {
			u.spcid = c.spcid;
			u.sportcatery = c.name;
		}
		u.online = true;
		return ok("登录成功", m("sessionid", s.id, "userInfo", loginInfo(u)));
	}

	static Object logout(Req r) {
		User u = r.user();
		Store.sessions.remove(r.sid());
		u.online = false;
		return ok("已退出登录", null);
	}

	static Object updatepasswd(Req r) {
		User me = r.member();
		if (!me.passwd.equals(r.s("oldpasswd"))) {
			throw fail(1, "原密码错误");
		}
		me.passwd = password(r.s("newpasswd"));
		return ok("密码修改成功", new Object[0]);
	}

	static User user(boolean visitor) {
		User u = new User();
		u.uid = Store.id();
		u.visitor = visitor;
		if (visitor) {
			u.name = "youke" + u.uid;
			u.nick = "游客" + u.uid;
		}
		Store.users.put(u.uid, u);
		return u;
	}

	static Session session(User u) {
		Session s = new Session();
		s.id = UUID.randomUUID().toString().replace("-", "");
		s.user = u;
		Store.sessions.put(s.id, s);
		return s;
	}

	// ---- position, profile and settings ----

	/** The user's position; reports less than 10 minutes apart count as online time. */
	static Object reportpoi(Req r) {
		User u = r.user();
		double lat = r.d("latitude", Double.NaN), lng = r.d("longitude", Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			throw fail(1, "位置信息不正确");
		}
		long now = System.currentTimeMillis();
		u.weekMs = weekMs(u);
		u.weekStart = week();
		if (u.online && u.poiTime > 0 && now - u.poiTime < 600000) {
			u.onlineMs += now - u.poiTime;
			u.weekMs += now - u.poiTime;
		}
		u.lat = lat;
		u.lng = lng;
		u.poiTime = now;
		u.online = true;
		return ok("位置已更新", null);
	}

	/** The profile of name (default: the session user) as the session user sees it. */
	static Object getprofile(Req r) {
		User me = r.viewer();
		User u = r.s("name").isEmpty() ? r.user() : Store.byName(r.s("name"));
		if (u == null) {
			throw fail(1, "用户不存在");
		}
		Object[] photos = Store.photos.stream().filter(p -> p.uid == u.uid)
				.map(p -> m("upid", p.upid, "url", p.url, "createtime", p.createtime)).toArray();
		String note = me == null ? "" : Store.follows(me.uid).getOrDefault(u.uid, "");
		return m("userInfo", profile(u, me), "userphotos", photos, "userPreferedSports", SportApi.prefs(u),
				"userSportLevel", SportApi.sportInfo(u), "relationInfo", m("notename", note), "relation",
				SocialApi.relation(me, u));
	}

	static Object updateprofile(Req r) {
		User me = r.member();
		if (r.s("nick").isEmpty()) {
			throw fail(1, "昵称不能为空");
		}
		me.nick = r.s("nick");
		me.sex = r.i("sex", me.sex);
		me.birthday = r.p.containsKey("birthday") ? Long.parseLong(r.s("birthday")) : me.birthday;
		me.place = r.p.containsKey("place") ? r.s("place") : me.place;
		me.job = r.p.containsKey("job") ? r.s("job") : me.job;
		me.signature = r.p.containsKey("signature") ? r.s("signature") : me.signature;
		if (r.files.containsKey("file")) {
			me.picsrc = FileApi.save(r.files.get("file"), "head");
		}
		return ok("保存成功", m("userInfo", profile(me, me)));
	}

	static Object setuserprivacy(Req r) {
		User me = r.member();
		for (String k : me.privacy.keySet()) {
			me.privacy.put(k, r.i(k, me.privacy.get(k)));
		}
		return ok("隐私设置已保存", null);
	}

	static Object crazy(Req r, boolean on) {
		User me = r.user();
		me.crazyStart = on ? System.currentTimeMillis() : -1;
		return ok(on ? "已开始疯狂运动" : "已关闭疯狂运动", null);
	}

	static Object setuseronlinemodel(Req r) {
		User me = r.user();
		int hide = r.i("hide", -1);
		if (hide < 0 || hide > 3) {
			throw fail(1, "在线模式不正确");
		}
		me.hide = hide;
		return ok("设置成功", null);
	}

	static Object changeusermodelonmap(Req r) {
		User me = r.user();
		int visible = r.i("visible", -1);
		if (visible != 0 && visible != 1) {
			throw fail(1, "设置不正确");
		}
		me.visibleonmap = visible;
		return ok("设置成功", null);
	}

	// ---- views of a user ----

	/** The userInfo of login and register replies. */
	static Map<String, Object> loginInfo(User u) {
		return m("uid", u.uid, "nick", u.nick, "name", u.name, "picsrc", u.picsrc, "phone", u.phone, "email",
				u.email, "spcid", u.spcid, "sportcatery", u.sportcatery, "point", u.point, "online",
				u.onlineMs / 3600000, "hide", u.hide, "visibleonmap", u.visibleonmap);
	}

	/** The whole profile; phone, e-mail and position as the viewer may see them. */
	static Map<String, Object> profile(User u, User viewer) {
		Map<String, Object> info = loginInfo(u);
		boolean here = viewer != null && located(viewer);
		info.putAll(row(u, viewer, here ? viewer.lat : Double.NaN, here ? viewer.lng : Double.NaN));
		if (viewer != u && u.privacy.get("phoneavailable") == 0) {
			info.put("phone", "");
		}
		if (viewer != u && u.privacy.get("emailavailabe") == 0) {
			info.put("email", "");
		}
		info.putAll(m("job", u.job, "qq", u.qq, "place", u.place));
		return info;
	}

	/** A user in a list, with the distance from lat/lng (-1: offline or not visible to the viewer). */
	static Map<String, Object> row(User u, User viewer, double lat, double lng) {
		boolean seen = located(u) && SocialApi.visible(u, viewer);
		int dis = seen && !Double.isNaN(lat) && !Double.isNaN(lng) ? dist(lat, lng, u.lat, u.lng) : -1;
		Store.Level l = SportApi.shown(u);
		return m("uid", u.uid, "name", u.name, "nick", u.nick, "picsrc", u.picsrc, "sex", u.sex, "birthday",
				u.birthday, "age", age(u), "signature", u.signature, "point", u.point, "grade", 1 + u.point / 100,
				"spcid", u.spcid, "sportcatery", u.sportcatery, "crazyModel", crazyDuration(u).equals("-1") ? "1" : "0",
				"sportLevelName", l == null ? "" : l.name, "sportLevelPicsrc", l == null ? "/upload/level/lv0.png" : l.picsrc,
				"isVisitor", u.visitor ? 0 : 1, "latitude", seen ? u.lat : -1, "longitude", seen ? u.lng : -1,
				"dis", dis, "distance", dis, "upsid", u.uid);
	}

	static long week() {
		return LocalDate.now().with(DayOfWeek.MONDAY).toEpochDay();
	}

	/** The online time of this week (from Monday). */
	static long weekMs(User u) {
		return u.weekStart == week() ? u.weekMs : 0;
	}

	static boolean located(User u) {
		return u.online && u.poiTime > 0;
	}

	static int age(User u) {
		return u.birthday == -1 ? 0 : (int) ((System.currentTimeMillis() - u.birthday) / (365L * 24 * 3600 * 1000));
	}

	/** "-1" when crazy mode is off, else the milliseconds since it began; it ends by itself after 3 hours. */
	static String crazyDuration(User u) {
		long d = System.currentTimeMillis() - u.crazyStart;
		if (u.crazyStart > 0 && d >= CRAZY_MS) {
			u.crazyStart = -1;
		}
		return u.crazyStart > 0 ? String.valueOf(d) : "-1";
	}

	// ---- pages, web login, outbox and admin ----

	static Object recommend(Req r) {
		String html = "<html><head><meta charset=\"utf-8\"><title>推荐软件</title></head><body><h3>推荐软件</h3>"
				+ "<p>本应用最新版本: " + Store.version.get("versionnum") + "</p><p><a href=\"" + Store.version.get("url")
				+ "\">下载</a></p></body></html>";
		return new Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Binds (step login) or unbinds (step logout) the web chat connection connid to the user. */
	static Object scanQRLogin(Req r) {
		User me = r.member();
		String connid = r.s("connid");
		if (connid.isEmpty()) {
			throw fail(1, "二维码无效");
		}
		if ("login".equals(r.s("step"))) {
			Store.webLogins.put(connid, me.uid);
			return ok("网页版登录成功", null);
		}
		if ("logout".equals(r.s("step")) && Integer.valueOf(me.uid).equals(Store.webLogins.get(connid))) {
			Store.webLogins.remove(connid);
			return ok("已退出网页版", null);
		}
		throw fail(1, "操作失败");
	}

	/** GET /outbox?to=phone or e-mail: the last code sent there, as plain text. */
	static Object outbox(Req r) {
		String code = Store.outbox.get(r.s("to"));
		return code == null ? null : new Raw("text/plain;charset=UTF-8", code.getBytes(StandardCharsets.UTF_8));
	}

	/** POST /admin/appversion with versionnum, vertype, url (each optional): sets the version record. */
	static Object appversion(Req r) {
		Store.version.put("versionnum", r.i("versionnum", (Integer) Store.version.get("versionnum")));
		Store.version.put("vertype", r.i("vertype", (Integer) Store.version.get("vertype")));
		if (!r.s("url").isEmpty()) {
			Store.version.put("url", r.s("url"));
		}
		return new LinkedHashMap<>(Store.version);
	}
}
