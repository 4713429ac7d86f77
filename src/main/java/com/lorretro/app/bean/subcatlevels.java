/*
 * A single level or title within a sport category, mapped field by field from the server.
 */
package com.lorretro.app.bean;

/**
 * 运动类别下的一个级别(称号), 字段与服务器的键同名。
 */
public class subcatlevels {

	/**
	 * Only splid and name have getters. The other fields are set but are not read through this
	 * class.
	 */
	private int splid;
	private String name;
	private String createtime;
	private String desc;
	private int jump;
	private String picsrc;
	private String skills;
	private int sortid;
	private int spcid;
	private int status;
	/**
	 * The times are kept as the server's strings, not parsed.
	 */
	private String updatetime;

	public int getSplid() {
		return splid;
	}

	public void setSplid(int splid) {
		this.splid = splid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setJump(int jump) {
		this.jump = jump;
	}

	public void setPicsrc(String picsrc) {
		this.picsrc = picsrc;
	}

	public void setSkills(String skills) {
		this.skills = skills;
	}

	public void setSortid(int sortid) {
		this.sortid = sortid;
	}

	public void setSpcid(int spcid) {
		this.spcid = spcid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
