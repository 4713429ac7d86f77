// Part of boss-api, the backend replacement in stubs/server; not the real backend.
package com.lorretro.boss;

import static com.lorretro.boss.BossServer.fail;
import static com.lorretro.boss.BossServer.m;
import static com.lorretro.boss.BossServer.ok;

import com.lorretro.boss.BossServer.Api;
import com.lorretro.boss.BossServer.Req;
import com.lorretro.boss.Store.Cat;
import com.lorretro.boss.Store.Level;
import com.lorretro.boss.Store.User;
import com.lorretro.boss.Store.UserLevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sport categories, the user's current and preferred sports (hobbies), and level certification.
 * A sport added to a user's preferred sports brings the entry level of its first sub-category, so
 * that every player has a level icon (the app's map marker).
 */
final class SportApi {
	static final String SEEDED = BossServer.now();

	static void routes(Map<String, Api> r) {
		r.put("user/getselectedandtotalsportcates", SportApi::getselectedandtotalsportcates);
		r.put("user/switchuserspcid", SportApi::switchuserspcid);
		r.put("user/saveuserpreferedsports", SportApi::saveuserpreferedsports);
		r.put("user/getuserpreferedsportinfo", SportApi::getuserpreferedsportinfo);
		r.put("user/setsportlevelshow", SportApi::setsportlevelshow);
		r.put("user/userapplylevel", SportApi::userapplylevel);
		r.put("/admin/approvelevel", SportApi::approvelevel);
	}

	static Map<String, Object> catJson(Cat c) {
		return m("name", c.name, "namepy", c.namepy, "firstalphabet", c.firstalphabet, "sortid", c.sortid, "spcid",
				c.spcid, "status", 1, "parentid", c.parentid);
	}

	static Cat sport(int spcid) {
		Cat c = Store.cats.get(spcid);
		if (c == null || c.parentid != 0) {
			throw fail(1, "运动类别不存在");
		}
		return c;
	}

	static Object getselectedandtotalsportcates(Req r) {
		User me = r.viewer();
		List<Object> mine = new ArrayList<>(), all = new ArrayList<>();
		for (int spcid : me == null ? List.<Integer>of() : me.prefs) {
			mine.add(catJson(Store.cats.get(spcid)));
		}
		for (Cat c : Store.cats.values()) {
			if (c.parentid == 0) {
				all.add(catJson(c));
			}
		}
		return m("userselectsports", mine, "totalSportCats", all);
	}

	static Object switchuserspcid(Req r) {
		User me = r.user();
		Cat c = sport(r.i("newspcid", 0));
		me.spcid = c.spcid;
		me.sportcatery = c.name;
		prefer(me, c.spcid);
		return ok("切换成功", null);
	}

	/** spcids "1,2,3": the user's preferred sports (hobbies), replacing the former ones. */
	static Object saveuserpreferedsports(Req r) {
		User me = r.member();
		List<Integer> ids = new ArrayList<>();
		for (String s : r.s("spcids").split(",")) {
			if (!s.isBlank()) {
				ids.add(sport(Integer.parseInt(s.trim())).spcid);
			}
		}
		if (ids.isEmpty()) {
			throw fail(1, "请至少选择一项运动爱好");
		}
		me.prefs.clear();
		ids.forEach(id -> prefer(me, id));
		return ok("保存成功", prefs(me));
	}

	static void prefer(User u, int spcid) {
		if (!u.prefs.add(spcid) || u.visitor) {
			return;
		}
		for (UserLevel ul : Store.userLevels) {
			if (ul.uid == u.uid && category(ul.splid) == spcid) {
				return;
			}
		}
		UserLevel ul = new UserLevel();
		ul.usplid = Store.id();
		ul.uid = u.uid;
		ul.splid = (100 + 10 * spcid + 1) * 10 + 1;
		ul.status = 1;
		ul.display = 1;
		Store.userLevels.add(ul);
	}

	/** [{name, spcid}] of the preferred sports. */
	static List<Object> prefs(User u) {
		List<Object> list = new ArrayList<>();
		for (int spcid : u.prefs) {
			list.add(m("name", Store.cats.get(spcid).name, "spcid", spcid));
		}
		return list;
	}

	/** The tree sport, sub-category, levels of the preferred sports (or the current one). */
	static Object getuserpreferedsportinfo(Req r) {
		User me = r.member();
		List<Integer> ids = new ArrayList<>(me.prefs);
		if (ids.isEmpty() && me.spcid > 0) {
			ids.add(me.spcid);
		}
		if (ids.isEmpty()) {
			throw fail(1, "请先选择您的运动爱好");
		}
		List<Object> tree = new ArrayList<>();
		for (int spcid : ids) {
			List<Object> subs = new ArrayList<>();
			for (Cat s : Store.cats.values()) {
				if (s.parentid == spcid) {
					List<Object> levels = new ArrayList<>();
					for (Level l : Store.levels.values()) {
						if (l.spcid == s.spcid) {
							levels.add(m("createtime", SEEDED, "desc", l.desc, "jump", 0, "name", l.name, "picsrc", l.picsrc,
									"skills", l.skills, "sortid", l.value, "spcid", l.spcid, "status", 1, "splid", l.splid,
									"updatetime", SEEDED));
						}
					}
					subs.add(m("subCategoryId", s.spcid, "subCategoryName", s.name, "subCatLevels", levels));
				}
			}
			tree.add(m("categoryId", spcid, "categoryName", Store.cats.get(spcid).name, "subCategory", subs));
		}
		return m("userPreferedSports", tree);
	}

	static int category(int splid) {
		return Store.cats.get(Store.levels.get(splid).spcid).parentid;
	}

	/** The user's levels (granted ones), grouped by sport. */
	static List<Object> sportInfo(User u) {
		Map<Integer, List<Object>> bySport = new LinkedHashMap<>();
		for (UserLevel ul : Store.userLevels) {
			if (ul.uid == u.uid && ul.status == 1) {
				Level l = Store.levels.get(ul.splid);
				Cat sub = Store.cats.get(l.spcid), cat = Store.cats.get(sub.parentid);
				bySport.computeIfAbsent(cat.spcid, k -> new ArrayList<>()).add(m("firstspcid", cat.spcid,
						"firstsportcategoryname", cat.name, "secondspcid", sub.spcid, "secondsportcategoryname", sub.name,
						"splid", l.splid, "sportlevelname", l.name, "sportlevelpicsrc", l.picsrc, "sportlevelvalue", l.value,
						"status", ul.status, "uid", u.uid, "usplid", ul.usplid, "display", ul.display));
			}
		}
		List<Object> list = new ArrayList<>();
		bySport.forEach((spcid, infos) -> list.add(m("spcid", spcid, "sportname", Store.cats.get(spcid).name,
				"sportlevelinfos", infos)));
		return list;
	}

	/** The level shown for the user: the displayed one of the current sport, else any displayed one. */
	static Level shown(User u) {
		Level any = null;
		for (UserLevel ul : Store.userLevels) {
			if (ul.uid == u.uid && ul.status == 1 && ul.display == 1) {
				if (category(ul.splid) == u.spcid) {
					return Store.levels.get(ul.splid);
				}
				any = any == null ? Store.levels.get(ul.splid) : any;
			}
		}
		return any;
	}

	/** Shows this level; the user's other levels of the same sport are no longer shown. */
	static Object setsportlevelshow(Req r) {
		User me = r.member();
		UserLevel chosen = null;
		for (UserLevel ul : Store.userLevels) {
			if (ul.uid == me.uid && ul.status == 1 && ul.splid == r.i("splid", 0)) {
				chosen = ul;
			}
		}
		if (chosen == null) {
			throw fail(1, "您还没有获得该称号");
		}
		for (UserLevel ul : Store.userLevels) {
			if (ul.uid == me.uid && category(ul.splid) == category(chosen.splid)) {
				ul.display = ul == chosen ? 1 : 0;
			}
		}
		return ok("设置成功", null);
	}

	/** An application for a level (spcid is its sub-category), kept awaiting review with its proof pictures. */
	static Object userapplylevel(Req r) {
		User me = r.member();
		Level l = Store.levels.get(r.i("splid", 0));
		if (l == null || l.spcid != r.i("spcid", 0)) {
			throw fail(1, "请选择要申请的称号");
		}
		for (UserLevel ul : Store.userLevels) {
			if (ul.uid == me.uid && ul.splid == l.splid) {
				throw fail(1, ul.status == 1 ? "您已获得该称号" : "该称号正在审核中");
			}
		}
		UserLevel ul = new UserLevel();
		ul.usplid = Store.id();
		ul.uid = me.uid;
		ul.splid = l.splid;
		ul.reason = r.s("reason");
		ul.img1 = r.files.containsKey("img1") ? FileApi.save(r.files.get("img1"), "level-apply") : "";
		ul.img2 = r.files.containsKey("img2") ? FileApi.save(r.files.get("img2"), "level-apply") : "";
		Store.userLevels.add(ul);
		return ok("申请成功,后台审核中...", null);
	}

	/** /admin/approvelevel?name=&splid=: the review grants the user's application for that level (not shown yet). */
	static Object approvelevel(Req r) {
		User u = Store.byName(r.s("name"));
		for (UserLevel ul : Store.userLevels) {
			if (u != null && ul.uid == u.uid && ul.splid == r.i("splid", 0) && ul.status == 0) {
				ul.status = 1;
				return ok("审核通过", null);
			}
		}
		throw fail(1, "没有该申请");
	}
}
