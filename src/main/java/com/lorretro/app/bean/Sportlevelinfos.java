/*
 * Mutable record for one sport level entry. It holds first- and second-level category ids with
 * their names, an id splid, a level name, a picture source string and an int level value, plus the
 * ints status, uid, usplid and display. Every field is private, with a plain getter and setter and
 * no checks, so ints stay 0 and strings stay null until set.
 */
package com.lorretro.app.bean;

public class Sportlevelinfos {
	/**
	 * firstspcid and secondspcid are separate values; nothing here ties the second to the first or
	 * checks either against its name.
	 */
	private int firstspcid;
	private String firstsportcategoryname;
	private int secondspcid;
	private String secondsportcategoryname;
	private int splid;
	private String  sportlevelname;
	private String sportlevelpicsrc;
	/**
	 * Any int is accepted, since no range is enforced here.
	 */
	private int sportlevelvalue;
	private int status;
	private int uid;
	private int usplid;
	private int display;
	public int getFirstspcid() {
		return firstspcid;
	}
	public void setFirstspcid(int firstspcid) {
		this.firstspcid = firstspcid;
	}
	public String getFirstsportcategoryname() {
		return firstsportcategoryname;
	}
	public void setFirstsportcategoryname(String firstsportcategoryname) {
		this.firstsportcategoryname = firstsportcategoryname;
	}
	public int getSecondspcid() {
		return secondspcid;
	}
	public void setSecondspcid(int secondspcid) {
		this.secondspcid = secondspcid;
	}
	public String getSecondsportcategoryname() {
		return secondsportcategoryname;
	}
	public void setSecondsportcategoryname(String secondsportcategoryname) {
		this.secondsportcategoryname = secondsportcategoryname;
	}
	public int getSplid() {
		return splid;
	}
	public void setSplid(int splid) {
		this.splid = splid;
	}
	public String getSportlevelname() {
		return sportlevelname;
	}
	public void setSportlevelname(String sportlevelname) {
		this.sportlevelname = sportlevelname;
	}
	public String getSportlevelpicsrc() {
		return sportlevelpicsrc;
	}
	public void setSportlevelpicsrc(String sportlevelpicsrc) {
		this.sportlevelpicsrc = sportlevelpicsrc;
	}
	public int getSportlevelvalue() {
		return sportlevelvalue;
	}
	public void setSportlevelvalue(int sportlevelvalue) {
		this.sportlevelvalue = sportlevelvalue;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getUsplid() {
		return usplid;
	}
	public void setUsplid(int usplid) {
		this.usplid = usplid;
	}
	public int getDisplay() {
		return display;
	}
	public void setDisplay(int display) {
		this.display = display;
	}
	
	
}
