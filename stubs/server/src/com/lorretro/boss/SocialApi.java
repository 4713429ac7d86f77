// Part of boss-api, the backend replacement in stubs/server; not the real backend.
package com.lorretro.boss;

import static com.lorretro.boss.BossServer.dist;
import static com.lorretro.boss.BossServer.fail;
import static com.lorretro.boss.BossServer.m;
import static com.lorretro.boss.BossServer.now;
import static com.lorretro.boss.BossServer.ok;
import static com.lorretro.boss.BossServer.page;

import com.lorretro.boss.BossServer.Api;
import com.lorretro.boss.BossServer.Reply;
import com.lorretro.boss.BossServer.Req;
import com.lorretro.boss.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

/** Attention (follows) and friends, note names, the blacklist, user reports, nearby players, rankings. */
final class SocialApi {
	static void routes(Map<String, Api> r) {
		r.put("user/addattention", SocialApi::addattention);
		r.put("user/cancelattention", SocialApi::cancelattention);
		r.put("user/addnotenametofriend", SocialApi::addnotenametofriend);
		r.put("user/addtoblacklist", SocialApi::addtoblacklist);
		r.put("user/removefromblacklist", q -> unblock(q, false));
		r.put("user/removefromblacklistandfollow", q -> unblock(q, true));
		r.put("user/getuserblacklist", SocialApi::getuserblacklist);
		r.put("user/getuserfriends", SocialApi::getuserfriends);
		r.put("user/getUserfriendsonmap", SocialApi::getUserfriendsonmap);
		r.put("user/searchuserbylike", SocialApi::searchuserbylike);
		r.put("user/getphonestatus", SocialApi::getphonestatus);
		r.put("user/report", SocialApi::report);
		r.put("user/searchnearbyplayers", q -> m("nearyUsers", page(nearby(q, false), q.i("pageno", 1))));
		r.put("user/searchnearbyplayerslimitdist", q -> m("nearbyusers", nearby(q, true)));
		r.put("user/gettoppoint", q -> top(u -> u.point, u -> u.onlineMs));
		r.put("user/gettoponline", q -> top(u -> u.onlineMs, u -> u.onlineMs));
		r.put("user/gettoponlineaweek", q -> top(UserApi::weekMs, UserApi::weekMs));
	}

	/** 1 mutual follow, 3 the viewer follows, 4 the viewer is followed, 0 none, 2 self or blacklisted. */
	static int relation(User me, User u) {
		if (me == null || me == u || blocked(me, u) || blocked(u, me)) {
			return 2;
		}
		boolean a = follows(me, u), b = follows(u, me);
		return a && b ? 1 : a ? 3 : b ? 4 : 0;
	}

	static boolean follows(User a, User b) {
		return Store.follows(a.uid).containsKey(b.uid);
	}

	static boolean blocked(User owner, User u) {
		return Store.set(Store.blacklist, owner.uid).contains(u.uid);
	}

	/** Whether u's position shows to the viewer: hide 0 to all, 1 to mutual friends, 2 and 3 to nobody. */
	static boolean visible(User u, User viewer) {
		if (u == viewer) {
			return true;
		}
		if (viewer != null && blocked(u, viewer)) {
			return false;
		}
		return u.hide == 0 || u.hide == 1 && viewer != null && relation(viewer, u) == 1;
	}

	static User target(Req r) {
		User u = Store.byName(r.s("name"));
		if (u == null) {
			throw fail(1, "用户不存在");
		}
		return u;
	}

	static Object addattention(Req r) {
		User me = r.member(), u = target(r);
		if (u == me) {
			throw fail(1, "不能关注自己");
		}
		if (blocked(me, u)) {
			throw fail(1, "请先将TA移出黑名单");
		}
		if (blocked(u, me)) {
			throw fail(1, "对方拒绝了您的关注");
		}
		if (follows(me, u)) {
			throw fail(1, "您已关注过TA");
		}
		Store.follows(me.uid).put(u.uid, "");
		return ok("关注成功", null);
	}

	static Object cancelattention(Req r) {
		User me = r.member(), u = target(r);
		if (Store.follows(me.uid).remove(u.uid) == null) {
			throw fail(1, "您还没有关注TA");
		}
		return ok("取消关注成功", null);
	}

	static Object addnotenametofriend(Req r) {
		User me = r.member(), u = target(r);
		if (r.s("notename").isEmpty()) {
			throw fail(1, "备注不能为空");
		}
		if (!follows(me, u)) {
			throw fail(1, "请先关注TA");
		}
		Store.follows(me.uid).put(u.uid, r.s("notename"));
		return ok("备注修改成功", null);
	}

	static Object addtoblacklist(Req r) {
		User me = r.member(), u = target(r);
		if (u == me) {
			throw fail(1, "不能将自己加入黑名单");
		}
		Store.set(Store.blacklist, me.uid).add(u.uid);
		Store.follows(me.uid).remove(u.uid);
		Store.follows(u.uid).remove(me.uid);
		return ok("已加入黑名单", null);
	}

	static Object unblock(Req r, boolean follow) {
		User me = r.member(), u = target(r);
		if (!Store.set(Store.blacklist, me.uid).remove(u.uid)) {
			throw fail(1, "TA不在您的黑名单中");
		}
		if (follow && !blocked(u, me)) {
			Store.follows(me.uid).put(u.uid, "");
		}
		return ok(follow ? "已移出黑名单并关注" : "已移出黑名单", new Object[0]);
	}

	static Object getuserblacklist(Req r) {
		User me = r.member();
		List<Object> list = new ArrayList<>();
		for (int uid : Store.set(Store.blacklist, me.uid)) {
			list.add(m("user", UserApi.row(Store.users.get(uid), me, Double.NaN, Double.NaN)));
		}
		return list.isEmpty() ? new Reply(10, "黑名单为空", list) : ok("获取黑名单成功", list);
	}

	/** relation 0 mutual friends, 1 the users I follow, 2 my fans. */
	static List<User> related(User me, int relation) {
		List<User> list = new ArrayList<>();
		for (User u : Store.users.values()) {
			boolean a = follows(me, u), b = follows(u, me);
			if (u != me && (relation == 0 ? a && b : relation == 1 ? a : b)) {
				list.add(u);
			}
		}
		return list;
	}

	static Object getuserfriends(Req r) {
		User me = r.user();
		String key = r.s("name");
		int spcid = r.i("spcid", 0);
		boolean here = UserApi.located(me);
		List<Object> list = new ArrayList<>();
		for (User u : related(me, r.i("relation", 0))) {
			String note = Store.follows(me.uid).getOrDefault(u.uid, "");
			if ((spcid <= 0 || u.spcid == spcid) && (u.name + u.nick + note).contains(key)) {
				list.add(m("notename", note, "user",
						UserApi.row(u, me, here ? me.lat : Double.NaN, here ? me.lng : Double.NaN)));
			}
		}
		return ok("获取成功", m("friends", list));
	}

	static Object getUserfriendsonmap(Req r) {
		User me = r.user();
		List<Object> list = new ArrayList<>();
		for (User u : related(me, r.i("relation", 0))) {
			if (UserApi.located(u) && visible(u, me) && u.visibleonmap == 0) {
				list.add(UserApi.row(u, me, r.d("latitude", Double.NaN), r.d("longitude", Double.NaN)));
			}
		}
		return list;
	}

	/** Registered users (not gone: hide 3) whose login name or nick holds the keyword, or whose phone is it. */
	static Object searchuserbylike(Req r) {
		User me = r.user();
		String key = r.s("name");
		if (key.isEmpty()) {
			throw fail(1, "请输入关键字!");
		}
		List<Object> list = new ArrayList<>();
		for (User u : Store.users.values()) {
			if (!u.visitor && u != me && u.hide != 3 && (u.name.contains(key) || u.nick.contains(key) || u.phone.equals(key))) {
				list.add(m("userInfo", UserApi.row(u, me, Double.NaN, Double.NaN)));
				Map<String, Object> privacy = m("upsid", u.uid);
				privacy.putAll(u.privacy);
				list.add(m("userPrivacySettingInfo", privacy));
			}
		}
		return ok(list.isEmpty() ? "没有找到相关用户" : "搜索成功", m("friends", list));
	}

	/** phones "a,b": for each, 0 not registered, 1 friend, 2 in my blacklist, 3 followed, 4 not followed. */
	static Object getphonestatus(Req r) {
		User me = r.member();
		List<Object> list = new ArrayList<>();
		for (String phone : r.s("phones").split(",")) {
			User u = phone.isBlank() ? null : Store.byLogin(phone.trim());
			if (u == me) {
				continue;
			}
			int rel = u == null ? 0 : relation(me, u);
			String status = u == null ? "0" : blocked(me, u) ? "2" : rel == 1 ? "1" : rel == 3 ? "3" : "4";
			String contact = r.s(phone.trim());
			if (!phone.isBlank()) {
				list.add(m("nickname", contact.isEmpty() && u != null ? u.nick : contact, "phone", phone.trim(),
						"picsrc", u == null ? "" : u.picsrc, "status", status, "username", u == null ? "" : u.name));
			}
		}
		return ok("获取成功", list);
	}

	static Object report(Req r) {
		User me = r.member(), u = target(r);
		if (r.s("content").isEmpty()) {
			throw fail(1, "举报内容不能为空");
		}
		Store.reports.add(m("uid", me.uid, "kind", "user", "target", u.uid, "content", r.s("content"), "createtime", now()));
		return ok("举报成功", null);
	}

	/** Located, visible players of the sport near latitude/longitude, nearest first; map: within range, shown on the map. */
	static List<Map<String, Object>> nearby(Req r, boolean map) {
		User me = r.viewer();
		double lat = r.d("latitude", Double.NaN), lng = r.d("longitude", Double.NaN), range = r.d("range", 0);
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			throw fail(1, "位置信息不正确");
		}
		int spcid = r.i("spcid", 0);
		List<Map<String, Object>> list = new ArrayList<>();
		for (User u : Store.users.values()) {
			if (u != me && UserApi.located(u) && visible(u, me) && (spcid <= 0 || u.spcid == spcid)
					&& (!map || u.visibleonmap == 0 && (range <= 0 || dist(lat, lng, u.lat, u.lng) <= range))) {
				list.add(UserApi.row(u, me, lat, lng));
			}
		}
		list.sort(Comparator.comparingInt(j -> (int) j.get("dis")));
		return list;
	}

	/** The top 20 registered users by points, total online hours or this week's online hours. */
	static Object top(ToLongFunction<User> key, ToLongFunction<User> online) {
		List<User> list = new ArrayList<>();
		for (User u : Store.users.values()) {
			if (!u.visitor) {
				list.add(u);
			}
		}
		list.sort(Comparator.comparingLong(key).reversed());
		List<Object> out = new ArrayList<>();
		for (User u : list.subList(0, Math.min(20, list.size()))) {
			out.add(m("picsrc", u.picsrc, "name", u.name, "nick", u.nick, "point", u.point, "online",
					online.applyAsLong(u) / 3600000, "sex", u.sex));
		}
		return out;
	}
}
