// Part of boss-api, the backend replacement in stubs/server; not the real backend.
package com.lorretro.boss;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The data of boss-api, in memory. Seeded only with what the app needs to begin: the sport categories
 * with their sub-categories and levels (and the levels' icons), the app version record and the
 * privacy statement. Users, activities, places and sellers come from the app's own calls.
 */
final class Store {
	static final class User {
		int uid, sex = 1, point, hide, visibleonmap, spcid;
		String name = "", passwd = "", phone = "", email = "", nick = "", picsrc = "", job = "", qq = "",
				place = "", signature = "", sportcatery = "";
		long birthday = -1, poiTime, onlineMs, weekMs, weekStart, crazyStart = -1;
		boolean visitor, online;
		double lat = -1, lng = -1;
		final Set<Integer> prefs = new LinkedHashSet<>();
		final Map<String, Integer> privacy = new LinkedHashMap<>(Map.of("msgfromstr", 0, "needverify", 0,
				"phoneavailable", 0, "recofriend", 0, "emailavailabe", 0, "selfreclusive", 1));
	}

	/** A login session (user set), or a password-reset session bound to a phone or e-mail. */
	static final class Session {
		String id;
		User user;
		String target = "";
		boolean verified;
	}

	static final class Cat {
		int spcid, parentid, sortid;
		String name, namepy, firstalphabet;
	}

	static final class Level {
		int splid, spcid, value;
		String name, desc, skills, picsrc;
	}

	/** A level a user holds (status 1) or applied for (status 0, awaiting review). */
	static final class UserLevel {
		int usplid, uid, splid, status, display;
		String reason = "", img1 = "", img2 = "";
	}

	static final class Photo {
		long upid, createtime;
		int uid;
		String url;
	}

	static final class Join {
		int acid, uid, status;
		String info;
	}

	static final class Comment {
		int id, target, uid;
		String text, createtime;
	}

	static final Map<Integer, User> users = new LinkedHashMap<>();
	static final Map<String, Session> sessions = new HashMap<>();
	/** "type:phone or e-mail" to the code last sent. */
	static final Map<String, String> codes = new HashMap<>();
	/** The stand-in for the SMS and e-mail gateways: phone or e-mail to the last code sent. */
	static final Map<String, String> outbox = new HashMap<>();
	/** follower uid to (followee uid to the follower's note name for the followee). */
	static final Map<Integer, Map<Integer, String>> follows = new HashMap<>();
	static final Map<Integer, Set<Integer>> blacklist = new HashMap<>();
	static final Map<Integer, Set<Integer>> focusPlaces = new HashMap<>(), focusBiz = new HashMap<>();
	static final List<Photo> photos = new ArrayList<>();
	static final Map<Integer, Cat> cats = new LinkedHashMap<>();
	static final Map<Integer, Level> levels = new LinkedHashMap<>();
	static final List<UserLevel> userLevels = new ArrayList<>();
	static final Map<Integer, Map<String, Object>> activities = new LinkedHashMap<>(), places = new LinkedHashMap<>(),
			bizs = new LinkedHashMap<>();
	static final List<Join> joins = new ArrayList<>();
	static final List<Comment> actComments = new ArrayList<>(), placeComments = new ArrayList<>();
	static final List<Map<String, Object>> reports = new ArrayList<>();
	/** Web chat connection id (from the scanned QR code) to the user logged in there. */
	static final Map<String, Integer> webLogins = new HashMap<>();
	static final Map<String, Object> version = new LinkedHashMap<>();
	static String privacyStatement;
	static int nextId = 1000;

	static int id() {
		return nextId++;
	}

	static File data(String path) {
		return new File(System.getProperty("boss.data", "target/boss-data"), path);
	}

	static Set<Integer> set(Map<Integer, Set<Integer>> map, int uid) {
		return map.computeIfAbsent(uid, k -> new HashSet<>());
	}

	static Map<Integer, String> follows(int uid) {
		return follows.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	/** A registered user by login name, phone or e-mail. */
	static User byLogin(String key) {
		for (User u : users.values()) {
			if (!u.visitor && !key.isEmpty() && (key.equals(u.name) || key.equals(u.phone) || key.equals(u.email))) {
				return u;
			}
		}
		return null;
	}

	static User byName(String name) {
		for (User u : users.values()) {
			if (u.name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	static final String SPORTS = "篮球,lanqiu,LQ,全场篮球|三人篮球;足球,zuqiu,ZQ,五人制足球|十一人制足球;"
			+ "羽毛球,yumaoqiu,YMQ,单打|双打;乒乓球,pingpangqiu,PPQ,单打|双打;网球,wangqiu,WQ,单打|双打;"
			+ "排球,paiqiu,PQ,室内排球|沙滩排球;轮滑,lunhua,LH,速度轮滑|花式轮滑;滑板,huaban,HB,街式滑板|长板;"
			+ "跑步,paobu,PB,路跑|越野跑;游泳,youyong,YY,自由泳|蛙泳;骑行,qixing,QX,公路骑行|山地骑行;"
			+ "登山,dengshan,DS,徒步登山|高山攀登;瑜伽,yujia,YJ,哈他瑜伽|流瑜伽;健身,jianshen,JS,力量训练|有氧训练;"
			+ "台球,taiqiu,TQ,中式八球|斯诺克;高尔夫,gaoerfu,GEF,球场|练习场;滑雪,huaxue,HX,双板滑雪|单板滑雪;"
			+ "棒球,bangqiu,BQ,棒球|垒球;武术,wushu,WS,太极拳|散打;攀岩,panyan,PY,室内攀岩|野外攀岩";
	static final String[] LEVELS = { "初级", "中级", "高级", "专业" };
	static final String[] SKILLS = { "掌握基本动作", "能参加业余比赛", "技术全面,参加过正式比赛", "达到专业运动员水平" };
	static final Color[] COLORS = { new Color(0x4CAF50), new Color(0x2196F3), new Color(0xFF9800), new Color(0xE91E63) };

	/** The sport categories (id 1..), two sub-categories each (id 100+10*category+n), four levels each. */
	static void seed() throws Exception {
		String[] sports = SPORTS.split(";");
		for (int c = 1; c <= sports.length; c++) {
			String[] f = sports[c - 1].split(",");
			cat(c, 0, c, f[0], f[1], f[2]);
			String[] subs = f[3].split("\\|");
			for (int n = 1; n <= subs.length; n++) {
				int sub = 100 + 10 * c + n;
				cat(sub, c, n, subs[n - 1], f[1], f[2]);
				for (int v = 1; v <= LEVELS.length; v++) {
					Level l = new Level();
					l.splid = sub * 10 + v;
					l.spcid = sub;
					l.value = v;
					l.name = subs[n - 1] + LEVELS[v - 1];
					l.desc = f[0] + subs[n - 1] + LEVELS[v - 1] + "水平";
					l.skills = SKILLS[v - 1];
					l.picsrc = "/upload/level/lv" + v + ".png";
					levels.put(l.splid, l);
				}
			}
		}
		for (int v = 1; v <= LEVELS.length; v++) {
			icon("upload/level/lv" + v + ".png", 32, COLORS[v - 1]);
			icon("upload/level/lv" + v + "_big.png", 64, COLORS[v - 1]);
		}
		// Users without a level shown (visitors, no sport chosen) get this icon, their marker on the map.
		icon("upload/level/lv0.png", 32, Color.GRAY);
		icon("upload/level/lv0_big.png", 64, Color.GRAY);
		version.put("platform", "android");
		version.put("versionnum", 1);
		version.put("vertype", 0);
		version.put("url", "https://api.service.example/boss-api/software/recommend?&devicetype=1");
		privacyStatement = "本软件根据定位为你寻找兴趣相同的运动伙伴。为此会使用你的电话号码、手机通讯录和位置等交友所必需的信息,"
				+ "这些信息仅用于提供本软件的服务,不会提供给第三方。";
	}

	static void cat(int spcid, int parentid, int sortid, String name, String namepy, String firstalphabet) {
		Cat c = new Cat();
		c.spcid = spcid;
		c.parentid = parentid;
		c.sortid = sortid;
		c.name = name;
		c.namepy = namepy;
		c.firstalphabet = firstalphabet;
		cats.put(spcid, c);
	}

	/** A level icon: a plain one-colour square. */
	static void icon(String path, int size, Color color) throws Exception {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		File f = data(path);
		f.getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
	}
}
