/*
 * Mutable record of a sport category, holding an int spcid, a name and a list of Sportlevelinfos
 * entries, each with a getter and a setter.
 */
package com.lorretro.app.bean;

import java.util.List;

public class SportInfo {
	private int spcid;
	private String sportname;
	/**
	 * Stored and returned as the same reference; null until set.
	 */
	private List<Sportlevelinfos> spleveinfo;
	
	
	public int getSpcid() {
		return spcid;
	}
	public void setSpcid(int spcid) {
		this.spcid = spcid;
	}
	public String getSportname() {
		return sportname;
	}
	public void setSportname(String sportname) {
		this.sportname = sportname;
	}
	public List<Sportlevelinfos> getSpleveinfo() {
		return spleveinfo;
	}
	public void setSpleveinfo(List<Sportlevelinfos> spleveinfo) {
		this.spleveinfo = spleveinfo;
	}

	

}
