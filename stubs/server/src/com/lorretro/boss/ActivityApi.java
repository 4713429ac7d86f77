// Part of boss-api, the backend replacement in stubs/server; not the real backend.
package com.lorretro.boss;

import static com.lorretro.boss.BossServer.dis;
import static com.lorretro.boss.BossServer.fail;
import static com.lorretro.boss.BossServer.m;
import static com.lorretro.boss.BossServer.millis;
import static com.lorretro.boss.BossServer.now;
import static com.lorretro.boss.BossServer.num;
import static com.lorretro.boss.BossServer.ok;
import static com.lorretro.boss.BossServer.page;
import static com.lorretro.boss.BossServer.str;
import static com.lorretro.boss.BossServer.time;

import com.lorretro.boss.BossServer.Api;
import com.lorretro.boss.BossServer.Req;
import com.lorretro.boss.Store.Comment;
import com.lorretro.boss.Store.Join;
import com.lorretro.boss.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Activities: publish, modify, get, search by position and by name, enrolment and its audit, comments. */
final class ActivityApi {
	static final String[] FORM = { "name", "姓名", "sex", "性别", "birthday", "生日", "phone", "电话", "id", "身份证",
			"email", "邮箱", "address", "地址", "telcom", "邮编" };

	static void routes(Map<String, Api> r) {
		r.put("activity/publishActivity", ActivityApi::publishActivity);
		r.put("activity/modifyActivity", ActivityApi::modifyActivity);
		r.put("activity/getActivity", q -> json(activity(q), q.viewer(), q));
		r.put("activity/searchByPoi", q -> list(q, a -> q.d("range", 0) <= 0 || dis(a, q) <= q.d("range", 0)));
		r.put("activity/searchByPoiLL", ActivityApi::searchByPoiLL);
		r.put("activity/getMyJoinActivity", ActivityApi::getMyJoinActivity);
		r.put("activity/joinActivity", ActivityApi::joinActivity);
		r.put("activity/joinAudit", ActivityApi::joinAudit);
		r.put("activity/getActivityJoinUser", ActivityApi::getActivityJoinUser);
		r.put("activity/messageActivity", q -> comment(q, Store.actComments, num(activity(q), "acid")));
		r.put("activity/getActivityComment", q -> comments(Store.actComments, num(activity(q), "acid"), q.i("pageNo", 1)));
		r.put("activity/addActivityCommentReport", q -> reportComment(q, Store.actComments, "activityComment"));
	}

	static Map<String, Object> activity(Req r) {
		Map<String, Object> a = Store.activities.get(r.i("acid", 0));
		if (a == null) {
			throw fail(1, "活动不存在");
		}
		return a;
	}

	static Object publishActivity(Req r) {
		User me = r.member();
		Map<String, Object> a = m("acid", Store.id(), "uid", me.uid, "createtime", now());
		fill(a, r);
		Store.activities.put(num(a, "acid"), a);
		me.point += 5;
		return ok("您的活动发布成功,请等待系统审核", str(a, "acid"));
	}

	static Object modifyActivity(Req r) {
		User me = r.member();
		Map<String, Object> a = activity(r);
		if (num(a, "uid") != me.uid) {
			throw fail(1, "您无权修改该活动");
		}
		fill(a, r);
		return ok("您的活动修改成功,请等待系统审核", str(a, "acid"));
	}

	/** The fields of publishActivity and modifyActivity; the activity goes back to review. */
	static void fill(Map<String, Object> a, Req r) {
		if (r.s("name").isEmpty()) {
			throw fail(1, "请输入活动标题");
		}
		BossServer.strings(a, r, "name", "province", "city", "county", "address", "intro", "phone", "signinfo");
		BossServer.position(a, r);
		a.putAll(m("spcid", r.i("spcid", 0), "fee", r.i("fee", 0), "limitnum", r.i("limitnum", 0), "isverify",
				r.i("isverify", 1), "starttime", time(r.s("starttime")), "endtime", time(r.s("endtime")), "deadline",
				time(r.s("deadline")), "picsrc", FileApi.pics(r.s("picsrc")), "status", 0, "statusInfo", "等待系统审核"));
		if (millis(str(a, "starttime")) > millis(str(a, "endtime"))) {
			throw fail(1, "活动结束时间不能早于开始时间!");
		}
	}

	static Join join(int acid, int uid) {
		for (Join j : Store.joins) {
			if (j.acid == acid && j.uid == uid) {
				return j;
			}
		}
		return null;
	}

	static int approved(int acid) {
		return (int) Store.joins.stream().filter(j -> j.acid == acid && j.status == 1).count();
	}

	/** An activity as the app reads it, with the distance and the viewer's enrolment. */
	static Map<String, Object> json(Map<String, Object> a, User me, Req r) {
		int acid = num(a, "acid");
		User owner = Store.users.get(num(a, "uid"));
		Join j = me == null ? null : join(acid, me.uid);
		Map<String, Object> out = new LinkedHashMap<>(a);
		out.putAll(m("dis", dis(a, r), "upPicturesGroup", FileApi.group(str(a, "picsrc")), "activityUserNum",
				String.valueOf(approved(acid)), "ifIEnter", j == null ? -1 : j.status, "ifICreate",
				me == owner ? 1 : 0, "pubUserPhone", a.get("phone"), "userName", owner.name, "userNick", owner.nick));
		return out;
	}

	/** Activities of the sport (spcid) whose name holds name, kept by keep, by distance or newest first. */
	static List<Map<String, Object>> list(Req r, Predicate<Map<String, Object>> keep) {
		User me = r.viewer();
		int spcid = r.i("spcid", 0);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> a : Store.activities.values()) {
			if ((spcid <= 0 || num(a, "spcid") == spcid) && str(a, "name").contains(r.s("name")) && keep.test(a)) {
				list.add(json(a, me, r));
			}
		}
		list.sort("createtime".equals(r.s("order"))
				? Comparator.comparing((Map<String, Object> j) -> str(j, "createtime")).thenComparing(j -> num(j, "acid")).reversed()
				: Comparator.comparingInt(j -> num(j, "dis")));
		return list;
	}

	/** activityStatus 1: sign-up still open; 3: ended. */
	static Object searchByPoiLL(Req r) {
		long now = System.currentTimeMillis();
		int status = r.i("activityStatus", 0);
		return page(list(r, a -> status == 1 ? millis(str(a, "deadline")) >= now
				: status != 3 || millis(str(a, "endtime")) < now), r.i("pageNo", 1));
	}

	static Object getMyJoinActivity(Req r) {
		User me = r.user();
		return page(list(r, a -> join(num(a, "acid"), me.uid) != null), r.i("pageNo", 1));
	}

	/** Enrols the caller: approved at once, or pending when the activity needs the publisher's approval. */
	static Object joinActivity(Req r) {
		User me = r.member();
		Map<String, Object> a = activity(r);
		int acid = num(a, "acid");
		Join j = join(acid, me.uid);
		if (millis(str(a, "deadline")) < System.currentTimeMillis()) {
			throw fail(1, "报名已截止");
		}
		if (j != null && j.status != 2) {
			throw fail(1, "您已报名该活动");
		}
		if (num(a, "limitnum") > 0 && approved(acid) >= num(a, "limitnum")) {
			throw fail(1, "报名人数已满");
		}
		if (j == null) {
			j = new Join();
			j.acid = acid;
			j.uid = me.uid;
			Store.joins.add(j);
		}
		j.status = num(a, "isverify") == 0 ? 0 : 1;
		StringBuilder info = new StringBuilder();
		for (int i = 0; i < FORM.length; i += 2) {
			if (!r.s(FORM[i]).isEmpty()) {
				info.append(info.length() == 0 ? "" : " ").append(FORM[i + 1]).append(':').append(r.s(FORM[i]));
			}
		}
		j.info = info.toString();
		return ok(j.status == 0 ? "报名成功,等待发布者审核" : "报名成功", null);
	}

	/** The publisher approves (status 1) or rejects (2) the enrolment of auditdUid. */
	static Object joinAudit(Req r) {
		User me = r.member();
		Map<String, Object> a = activity(r);
		int acid = num(a, "acid"), status = r.i("status", 0);
		if (num(a, "uid") != me.uid) {
			throw fail(1, "只有活动发布者可以审核");
		}
		Join j = join(acid, r.i("auditdUid", 0));
		if (j == null || status != 1 && status != 2) {
			throw fail(1, "报名记录不存在");
		}
		if (status == 1 && j.status != 1 && num(a, "limitnum") > 0 && approved(acid) >= num(a, "limitnum")) {
			throw fail(1, "报名人数已满");
		}
		j.status = status;
		return ok(status == 1 ? "已通过审核" : "已拒绝", null);
	}

	static Object getActivityJoinUser(Req r) {
		int acid = num(activity(r), "acid");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Join j : Store.joins) {
			if (j.acid == acid) {
				Map<String, Object> row = UserApi.row(Store.users.get(j.uid), null, r.d("latitude", Double.NaN),
						r.d("longitude", Double.NaN));
				row.putAll(m("joinUserStatus", j.status, "joinUserInfo", j.info));
				list.add(row);
			}
		}
		return page(list, r.i("pageNo", 1));
	}

	// ---- comments (also used for places) ----

	static Object comment(Req r, List<Comment> list, int target) {
		User me = r.member();
		if (r.s("message").isEmpty()) {
			throw fail(1, "请输入留言内容");
		}
		Comment c = new Comment();
		c.id = Store.id();
		c.target = target;
		c.uid = me.uid;
		c.text = r.s("message");
		c.createtime = now();
		list.add(c);
		me.point += 1;
		return ok("留言成功", null);
	}

	/** The comments on target, newest first; acid is the comment's own id. */
	static Object comments(List<Comment> list, int target, int pageNo) {
		List<Object> out = new ArrayList<>();
		for (int i = list.size() - 1; i >= 0; i--) {
			Comment c = list.get(i);
			if (c.target == target) {
				User u = Store.users.get(c.uid);
				Store.Level l = SportApi.shown(u);
				out.add(m("acid", c.id, "name", u.nick, "username", u.name, "picsrc", u.picsrc, "comment", c.text,
						"createtime", c.createtime, "spcLevel", l == null ? "" : l.name, "spcPicSrc",
						l == null ? "" : l.picsrc, "birthday", String.valueOf(u.birthday), "sex", u.sex));
			}
		}
		return page(out, pageNo);
	}

	static Object reportComment(Req r, List<Comment> list, String kind) {
		User me = r.member();
		int id = r.i("accid", r.i("pcid", 0));
		if (list.stream().noneMatch(c -> c.id == id)) {
			throw fail(1, "留言不存在");
		}
		Store.reports.add(m("uid", me.uid, "kind", kind, "target", id, "content", r.s("comment"), "createtime", now()));
		return ok("举报成功", null);
	}
}
