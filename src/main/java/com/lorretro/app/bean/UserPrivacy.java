/*
 * Mutable holder for one user's privacy settings, keyed by a long upsid, with six int settings
 * exposed through plain getters and setters. No values are checked, and any setting not set reads
 * as 0.
 */
package com.lorretro.app.bean;

/**
 * 用户的隐私设置
 */

public class UserPrivacy {
	private long upsid;
	private int selfreclusive ;

	private int needverify;
	private int msgfromstr;
	private int recofriend;

	public long getUpsid() {
		return upsid;
	}

	public void setUpsid(long upsid) {
		this.upsid = upsid;
	}

	public int getSelfreclusive() {
		return selfreclusive;
	}

	public void setSelfreclusive(int selfreclusive) {
		this.selfreclusive = selfreclusive;
	}

	public int getNeedverify() {
		return needverify;
	}

	public void setNeedverify(int needverify) {
		this.needverify = needverify;
	}

	public int getMsgfromstr() {
		return msgfromstr;
	}

	public void setMsgfromstr(int msgfromstr) {
		this.msgfromstr = msgfromstr;
	}

	public int getRecofriend() {
		return recofriend;
	}

	public void setRecofriend(int recofriend) {
		this.recofriend = recofriend;
	}

	public int getPhoneavailable() {
		return phoneavailable;
	}

	public void setPhoneavailable(int phoneavailable) {
		this.phoneavailable = phoneavailable;
	}

	public int getEmailavailabe() {
		return emailavailabe;
	}

	public void setEmailavailabe(int emailavailabe) {
		this.emailavailabe = emailavailabe;
	}

	/**
	 * These two are declared after their accessors, which Java allows; like the other ints they
	 * default to 0.
	 */
	private int phoneavailable;
	private int emailavailabe;
}
