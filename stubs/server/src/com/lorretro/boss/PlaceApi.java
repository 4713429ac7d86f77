// Part of boss-api, the backend replacement in stubs/server; not the real backend.
package com.lorretro.boss;

import static com.lorretro.boss.BossServer.dis;
import static com.lorretro.boss.BossServer.dist;
import static com.lorretro.boss.BossServer.fail;
import static com.lorretro.boss.BossServer.m;
import static com.lorretro.boss.BossServer.now;
import static com.lorretro.boss.BossServer.num;
import static com.lorretro.boss.BossServer.ok;
import static com.lorretro.boss.BossServer.page;
import static com.lorretro.boss.BossServer.str;

import com.lorretro.boss.BossServer.Api;
import com.lorretro.boss.BossServer.Raw;
import com.lorretro.boss.BossServer.Req;
import com.lorretro.boss.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Places and sellers ("biz"): publish, modify, get, search, follow; the people near a place, place
 * comments, the records a user published (getMyBap), and the reverse geocoding of positions.
 */
final class PlaceApi {
	/** People within this many metres of a place are "around" it. */
	static final int AROUND = 1000;
	static final String CITIES = "北京市,39.9042,116.4074;上海市,31.2304,121.4737;广州市,23.1291,113.2644;"
			+ "深圳市,22.5431,114.0579;天津市,39.3434,117.3616;重庆市,29.5630,106.5516;成都市,30.5728,104.0668;"
			+ "杭州市,30.2741,120.1551;武汉市,30.5928,114.3055;西安市,34.3416,108.9398;南京市,32.0603,118.7969;"
			+ "沈阳市,41.8057,123.4315";

	static void routes(Map<String, Api> r) {
		r.put("place/publishPlace", q -> publish(q, false));
		r.put("biz/publishBiz", q -> publish(q, true));
		r.put("place/modifyPlace", q -> modify(q, false));
		r.put("biz/modifyBiz", q -> modify(q, true));
		r.put("place/getPlace", q -> json(get(q, false), false, q));
		r.put("biz/getBiz", q -> json(get(q, true), true, q));
		r.put("place/searchPlacebyPoi", q -> search(q, false, false, true));
		r.put("biz/searchBizByPoi", q -> search(q, true, false, true));
		r.put("place/searchPlaceByPoiOrder", q -> search(q, false, false, false));
		r.put("biz/searchBizByPoiOrder", q -> search(q, true, false, false));
		r.put("place/searchMyFocusPlace", q -> search(q, false, true, false));
		r.put("biz/searchMyFocusBiz", q -> search(q, true, true, false));
		r.put("place/userPlace", q -> follow(q, false));
		r.put("biz/userBiz", q -> follow(q, true));
		r.put("place/getPlaceNearUser", PlaceApi::getPlaceNearUser);
		r.put("place/messagePlace", q -> ActivityApi.comment(q, Store.placeComments, num(get(q, false), "pid")));
		r.put("place/getPlaceComment", q -> ActivityApi.comments(Store.placeComments, num(get(q, false), "pid"), q.i("pageNo", 1)));
		r.put("place/addPlaceCommentReport", q -> ActivityApi.reportComment(q, Store.placeComments, "placeComment"));
		r.put("place/getMyBap", PlaceApi::getMyBap);
		r.put("/regeocoding", PlaceApi::regeocoding);
	}

	static Map<Integer, Map<String, Object>> all(boolean biz) {
		return biz ? Store.bizs : Store.places;
	}

	static Map<String, Object> get(Req r, boolean biz) {
		Map<String, Object> d = all(biz).get(r.i(biz ? "bid" : "pid", 0));
		if (d == null) {
			throw fail(1, biz ? "商家不存在" : "场所不存在");
		}
		return d;
	}

	static Object publish(Req r, boolean biz) {
		User me = r.member();
		Map<String, Object> d = m(biz ? "bid" : "pid", Store.id(), "uid", me.uid, "createtime", now());
		fill(d, r, biz);
		all(biz).put(num(d, biz ? "bid" : "pid"), d);
		me.point += 5;
		return ok(biz ? "您的商家发布成功,请等待系统审核" : "您的场所发布成功,请等待系统审核", str(d, biz ? "bid" : "pid"));
	}

	static Object modify(Req r, boolean biz) {
		User me = r.member();
		Map<String, Object> d = get(r, biz);
		if (num(d, "uid") != me.uid) {
			throw fail(1, "您无权修改");
		}
		fill(d, r, biz);
		return ok(biz ? "您的商家修改成功,请等待系统审核" : "您的场所修改成功,请等待系统审核", str(d, biz ? "bid" : "pid"));
	}

	/** The fields of publish and modify; the record goes back to review. */
	static void fill(Map<String, Object> d, Req r, boolean biz) {
		if (r.s("name").isEmpty()) {
			throw fail(1, biz ? "请输入商家名称!" : "请输入场所名称!");
		}
		BossServer.strings(d, r, "name", "province", "city", "county", "address", "phone", "intro");
		BossServer.strings(d, r, biz ? new String[] { "website" } : new String[] { "plcname", "capacity" });
		BossServer.position(d, r);
		d.putAll(m("spcid", r.i("spcid", 0), "picsrc", FileApi.pics(r.s("picsrc")), "status", 0, "statusInfo", "等待系统审核"));
	}

	/** Located, visible people within AROUND metres of the place, nearest first. */
	static List<Map<String, Object>> around(Map<String, Object> p) {
		double lat = (Double) p.get("latitude"), lng = (Double) p.get("longitude");
		List<Map<String, Object>> list = new ArrayList<>();
		for (User u : Store.users.values()) {
			if (UserApi.located(u) && SocialApi.visible(u, null) && dist(lat, lng, u.lat, u.lng) <= AROUND) {
				list.add(UserApi.row(u, null, lat, lng));
			}
		}
		list.sort(Comparator.comparingInt(j -> num(j, "dis")));
		return list;
	}

	static Object getPlaceNearUser(Req r) {
		return page(around(get(r, false)), r.i("pageNo", 1));
	}

	/** A place or seller as the app reads it, with the distance and whether the viewer follows it. */
	static Map<String, Object> json(Map<String, Object> d, boolean biz, Req r) {
		User me = r.viewer();
		int id = num(d, biz ? "bid" : "pid");
		Map<String, Object> out = new LinkedHashMap<>(d);
		out.putAll(m("dis", dis(d, r), "upPicturesGroup", FileApi.group(str(d, "picsrc")), "ifIFocus",
				me != null && focus(me, biz).contains(id) ? 1 : 0));
		if (!biz) {
			out.put("usernum", around(d).size());
		}
		return out;
	}

	static Set<Integer> focus(User me, boolean biz) {
		return Store.set(biz ? Store.focusBiz : Store.focusPlaces, me.uid);
	}

	/** Of the sport (spcid), name holding name, nearest first; ranged: within range, else paged; focus: followed ones. */
	static Object search(Req r, boolean biz, boolean focus, boolean ranged) {
		User me = focus ? r.member() : r.viewer();
		int spcid = r.i("spcid", 0);
		double range = ranged ? r.d("range", 0) : 0;
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> d : all(biz).values()) {
			if ((spcid <= 0 || num(d, "spcid") == spcid) && str(d, "name").contains(r.s("name"))
					&& (!focus || focus(me, biz).contains(num(d, biz ? "bid" : "pid")))
					&& (range <= 0 || dis(d, r) <= range)) {
				list.add(json(d, biz, r));
			}
		}
		list.sort(Comparator.comparingInt(j -> num(j, "dis")));
		return ranged ? list : page(list, r.i("pageNo", 1));
	}

	/** status is the current state: 0 not followed, so follow; 1 followed, so unfollow. */
	static Object follow(Req r, boolean biz) {
		User me = r.member();
		int id = num(get(r, biz), biz ? "bid" : "pid");
		if (r.i("status", 0) == 0) {
			focus(me, biz).add(id);
			return ok("关注成功", null);
		}
		focus(me, biz).remove(id);
		return ok("取消关注成功", null);
	}

	/** Everything the user published: places (datatype 1), activities (2) and sellers (3), newest first. */
	static Object getMyBap(Req r) {
		User me = r.member();
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> p : Store.places.values()) {
			if (num(p, "uid") == me.uid) {
				list.add(bap(p, 1, num(p, "pid"), "", "", p.get("capacity"), around(p).size()));
			}
		}
		for (Map<String, Object> a : Store.activities.values()) {
			if (num(a, "uid") == me.uid) {
				list.add(bap(a, 2, num(a, "acid"), a.get("starttime"), a.get("endtime"), a.get("limitnum"),
						ActivityApi.approved(num(a, "acid"))));
			}
		}
		for (Map<String, Object> b : Store.bizs.values()) {
			if (num(b, "uid") == me.uid) {
				list.add(bap(b, 3, num(b, "bid"), "", "", "", 0));
			}
		}
		list.sort(Comparator.comparing((Map<String, Object> j) -> str(j, "createtime")).thenComparing(j -> num(j, "pid")).reversed());
		return ok(list.isEmpty() ? "您还未发布过任何记录!" : "获取成功", page(list, r.i("pageNo", 1)));
	}

	static Map<String, Object> bap(Map<String, Object> d, int type, int id, Object start, Object end, Object capacity, int userNum) {
		return m("datatype", type, "pid", id, "uid", d.get("uid"), "name", d.get("name"), "phone", d.get("phone"),
				"starttime", start, "endtime", end, "address", d.get("address"), "intro", d.get("intro"), "website",
				d.getOrDefault("website", ""), "plcname", d.getOrDefault("plcname", ""), "upPicturesGroup",
				FileApi.group(str(d, "picsrc")), "createtime", d.get("createtime"), "fee", String.valueOf(d.getOrDefault("fee", "")),
				"capacity", String.valueOf(capacity), "userNum", userNum, "status", d.get("status"), "statusInfo",
				d.get("statusInfo"));
	}

	/**
	 * GET /regeocoding?l=lat,lng (the chat location picker): the nearest place, seller or activity
	 * within AROUND metres, else the nearest known city.
	 */
	static Object regeocoding(Req r) {
		if (!r.s("l").matches("-?[\\d.]+,-?[\\d.]+")) {
			throw fail(1, "坐标不正确");
		}
		String[] l = r.s("l").split(",");
		double lat = Double.parseDouble(l[0]), lng = Double.parseDouble(l[1]);
		String addr = "", name = "";
		int best = AROUND + 1;
		for (Map<Integer, Map<String, Object>> docs : List.of(Store.places, Store.bizs, Store.activities)) {
			for (Map<String, Object> d : docs.values()) {
				int dis = dist(lat, lng, (Double) d.get("latitude"), (Double) d.get("longitude"));
				if (dis < best) {
					best = dis;
					addr = str(d, "address");
					name = str(d, "name");
				}
			}
		}
		if (best > AROUND) {
			best = Integer.MAX_VALUE;
			for (String city : CITIES.split(";")) {
				String[] c = city.split(",");
				int dis = dist(lat, lng, Double.parseDouble(c[1]), Double.parseDouble(c[2]));
				if (dis < best) {
					best = dis;
					name = c[0];
				}
			}
		}
		String body = BossServer.GSON.toJson(m("addrList", List.of(m("addr", addr, "name", name))));
		return new Raw("application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}
}
