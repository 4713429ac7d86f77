// Part of boss-api, the backend replacement in stubs/server; not the real backend.
package com.lorretro.boss;

import static com.lorretro.boss.BossServer.fail;
import static com.lorretro.boss.BossServer.m;
import static com.lorretro.boss.BossServer.ok;

import com.lorretro.boss.BossServer.Api;
import com.lorretro.boss.BossServer.Raw;
import com.lorretro.boss.BossServer.Req;
import com.lorretro.boss.BossServer.Upload;
import com.lorretro.boss.Store.Photo;
import com.lorretro.boss.Store.User;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads, stored under boss.data and served back at /boss-api/<path> with their "_big" copy:
 * pictures of activities, places and sellers, avatars and the photo wall.
 */
final class FileApi {
	static void routes(Map<String, Api> r) {
		r.put("uploadFile/uploadPic", FileApi::uploadPic);
		r.put("user/updateuserpic", FileApi::updateuserpic);
		r.put("user/saveuserphoto", FileApi::saveuserphoto);
		r.put("user/deleteuserphoto", FileApi::deleteuserphoto);
	}

	/** Stores the file as /upload/dir/<id>.<ext> and its copy <id>_big.<ext>; gives the path. */
	static String save(Upload up, String dir) {
		String ext = up.filename.contains(".") ? up.filename.substring(up.filename.lastIndexOf('.') + 1).toLowerCase() : "";
		ext = ext.matches("[a-z0-9]{1,5}") ? ext : "jpg";
		String name = "/upload/" + dir + "/" + UUID.randomUUID().toString().replace("-", "");
		try {
			File f = Store.data(name + "." + ext);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), up.data);
			Files.write(Store.data(name + "_big." + ext).toPath(), up.data);
		} catch (IOException e) {
			throw fail(1, "图片保存失败");
		}
		return name + "." + ext;
	}

	static Upload file(Req r, String part) {
		Upload up = r.files.get(part);
		if (up == null || up.data.length == 0) {
			throw fail(1, "请选择图片");
		}
		return up;
	}

	/** A comma list of picture paths, without empty entries. */
	static String pics(String picsrc) {
		return String.join(",", group(picsrc));
	}

	static List<String> group(String picsrc) {
		List<String> list = new ArrayList<>(Arrays.asList(picsrc.split(",")));
		list.replaceAll(String::trim);
		list.removeIf(String::isEmpty);
		return list;
	}

	/** image: the picture; filePath: activity, place or biz. */
	static Object uploadPic(Req r) {
		String dir = r.s("filePath").matches("activity|place|biz") ? r.s("filePath") : "other";
		return ok("上传成功", save(file(r, "image"), dir));
	}

	static Object updateuserpic(Req r) {
		User me = r.member();
		me.picsrc = save(file(r, "file"), "head");
		return ok("头像修改成功", m("userInfo", UserApi.profile(me, me)));
	}

	/** Adds a wall photo, or replaces the photo upid. */
	static Object saveuserphoto(Req r) {
		User me = r.member();
		Photo p = r.s("upid").isEmpty() ? new Photo() : photo(me, r);
		p.url = save(file(r, "file"), "photo");
		if (p.upid == 0) {
			p.upid = Store.id();
			p.uid = me.uid;
			p.createtime = System.currentTimeMillis();
			Store.photos.add(p);
		}
		return ok("上传成功", m("upid", p.upid, "url", p.url));
	}

	static Object deleteuserphoto(Req r) {
		Store.photos.remove(photo(r.member(), r));
		return ok("删除成功", null);
	}

	static Photo photo(User me, Req r) {
		for (Photo p : Store.photos) {
			if (p.uid == me.uid && String.valueOf(p.upid).equals(r.s("upid"))) {
				return p;
			}
		}
		throw fail(1, "照片不存在");
	}

	/** GET /boss-api/<path> of a stored file. */
	static Object serve(Req r) throws IOException {
		File root = Store.data("").getCanonicalFile(), f = Store.data(r.path).getCanonicalFile();
		if (r.path.startsWith("/") || !f.toPath().startsWith(root.toPath()) || !f.isFile()) {
			return null;
		}
		String name = f.getName().toLowerCase();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
				: name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
		return new Raw(type, Files.readAllBytes(f.toPath()));
	}
}
