/*
 * Persists login credentials, the session id, privacy flags and user settings in one private
 * SharedPreferences file named "likepicinfo", with one getter and setter pair per key. Each call
 * opens that file from the given Context, so the class holds no state of its own and any Context
 * of the app reads what another wrote. Every setter writes through an editor and calls commit,
 * which writes synchronously before returning, so a getter called right after sees the new value.
 * Getters never fail on a missing key; they return a fixed default instead.
 */
package com.lorretro.app.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lorretro.app.bean.UserPrivacy;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Has no fields, so instances are interchangeable and callers may create one per use.
 */
public class SharedPreferenceUtils {

	/**
	 * Returns "" until setAuthCode has stored a value under "authcode".
	 */
	public String getAuthCode(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getString("authcode", "");
	}

	public void setAuthCode(Context ctx, String authcode) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		editor.putString("authcode", authcode);
		// commit blocks until the write finishes; its boolean result is dropped, so a failed write
		// goes unreported.
		editor.commit();
	}
	/**
	 * Key "emailcode" is separate from "authcode", so the two codes never overwrite each other.
	 */
	public String getEmailAuthCode(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getString("emailcode", "");
	}

	public void setEmailAuthCode(Context ctx, String emailcode) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		editor.putString("emailcode", emailcode);
		editor.commit();
	}
	

	/**
	 * Copies the six UserPrivacy flags into six int keys through one editor, so a single commit
	 * writes them together; privacy must be non-null.
	 */
	public void setPrivacy(Context ctx, UserPrivacy privacy) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		editor.putInt("selfreclusive", privacy.getSelfreclusive());
		editor.putInt("needverify", privacy.getNeedverify());
		editor.putInt("msgfromstr", privacy.getMsgfromstr());
		editor.putInt("recofriend", privacy.getRecofriend());
		editor.putInt("phoneavailable", privacy.getPhoneavailable());
		editor.putInt("emailavailabe", privacy.getEmailavailabe());
		editor.commit();
	}

	/**
	 * Rebuilds a UserPrivacy from the keys setPrivacy writes. Missing keys give 0, except
	 * selfreclusive, which gives 1, so with nothing stored the result has selfreclusive=1 and
	 * every other flag 0.
	 */
	public UserPrivacy getPrivacy(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		UserPrivacy privacy = new UserPrivacy();
		privacy.setEmailavailabe(preferences.getInt("emailavailabe", 0));
		privacy.setMsgfromstr(preferences.getInt("msgfromstr", 0));
		privacy.setNeedverify(preferences.getInt("needverify", 0));
		privacy.setPhoneavailable(preferences.getInt("phoneavailable", 0));
		privacy.setRecofriend(preferences.getInt("recofriend", 0));
		privacy.setSelfreclusive(preferences.getInt("selfreclusive", 1));
		return privacy;
	}

	/**
	 * Writes key "sessionid", the same key getSessionID reads despite the different capitalization
	 * of the method names.
	 */
	public void setSessionid(Context ctx, String sessionid) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		editor.putString("sessionid", sessionid);
		editor.commit();
	}

	/**
	 * Returns "" when no session id has been stored.
	 */
	public String getSessionID(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getString("sessionid", "");
	}

	/**
	 * Reads int key "state", 0 when it was never set.
	 */
	public int getLandState(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getInt("state", 0);
	}

	public void setLandState(Context ctx, int state) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("state", state);
		editor.commit();
	}

	public String getUserName(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getString("username", "");
	}

	public void setUserName(Context ctx, String userName) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		editor.putString("username", userName);
		editor.commit();
	}

	/**
	 * Returns what setPassword stored: the Base64 salt, a colon and the Base64 PBKDF2 hash, not
	 * the password itself, or "" if nothing was stored. To check a password, split on the colon,
	 * decode the salt and rehash with the same algorithm, 10000 iterations and 256-bit length,
	 * then compare.
	 */
	public String getPassword(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getString("password", "");
	}

	public void setPassword(Context ctx, String pwd) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		// Only a salted hash is kept under "password": nothing needs the password back from it.
		byte[] salt = new byte[16];
		// The salt is fresh random bytes on every call, so storing the same password twice yields
		// different stored strings.
		new SecureRandom().nextBytes(salt);
		try {
			// PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit length gives a 32-byte hash;
			// pwd must be non-null, since toCharArray is called on it.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
					new PBEKeySpec(pwd.toCharArray(), salt, 10000, 256)).getEncoded();
			// NO_WRAP keeps each part on one line: the 16-byte salt becomes 24 characters and the
			// 32-byte hash 44, giving a 69-character "salt:hash" value.
			editor.putString("password", Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
					+ Base64.encodeToString(hash, Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			// On failure the put is skipped, so the commit below leaves any earlier "password"
			// value unchanged.
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Default -1 lets callers tell a never-set "mark" from any stored value other than -1.
	 */
	public int getisUser(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getInt("mark", -1);
	}

	public void setisUser(Context ctx, int mark) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		editor.putInt("mark", mark);
		editor.commit();
	}

	/**
	 * Reads string key "sportcatery", "" when unset.
	 */
	public String getsportcatery(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getString("sportcatery", "");
	}

	public void setsportcatery(Context ctx, String catery) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		editor.putString("sportcatery", catery);
		editor.commit();
	}

	/**
	 * Reads int key "spcid", 0 when unset.
	 */
	public int getspcid(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getInt("spcid", 0);
	}

	public void setspcid(Context ctx, int spid) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		editor.putInt("spcid", spid);
		editor.commit();
	}

	/**
	 * Key "myusername" is separate from "username", so setting one never changes the other.
	 */
	public String getMyUserName(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getString("myusername", "");
	}

	public void setMyUserName(Context ctx, String myusername) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		editor.putString("myusername", myusername);
		editor.commit();
	}

	public String getMyPassword(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getString("mypassword", "");
	}

	/**
	 * Unlike setPassword, this stores mypwd unchanged under "mypassword", so getMyPassword returns
	 * exactly the string passed in.
	 */
	public void setMyPassword(Context ctx, String mypwd) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		editor.putString("mypassword", mypwd);
		editor.commit();
	}

	/**
	 * Defaults to true, so auto login stays on until setAutoLogin(false) has been stored.
	 */
	public boolean getAutoLogin(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getBoolean("autologin", true);
	}

	public void setAutoLogin(Context ctx, boolean b) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("autologin", b);
		editor.commit();
	}

	/**
	 * Defaults to true when never set, as getshake below does too.
	 */
	public boolean getPlaySound(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getBoolean("playsound", true);
	}

	public void setPlaySound(Context ctx, boolean b) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("playsound", b);
		editor.commit();
	}

	public boolean getshake(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		return preferences.getBoolean("shake", true);
	}

	/**
	 * Writes boolean key "shake", the key getshake reads.
	 */
	public void setshake(Context ctx, boolean b) {
		SharedPreferences preferences = ctx.getSharedPreferences("likepicinfo",
				ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("shake", b);
		editor.commit();
	}
}
