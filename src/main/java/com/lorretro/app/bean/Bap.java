/*
 * One record of the user's own publications, where datatype says whether pid refers to a place, an
 * activity or a seller.
 */
package com.lorretro.app.bean;

/**
 * 我的发布记录(场所、活动或商家), 字段与服务器的键同名。
 */
public class Bap {

	/**
	 * Can only be written here, since the class has no getter for it.
	 */
	private int uid;
	private String phone;
	private String starttime;
	// 审核状态 0未审核 1通过 其他未通过
	private Integer status;
	/**
	 * Text accompanying status. It has only a setter.
	 */
	private String statusInfo;
	/**
	 * Fee, capacity and the time fields are kept as the server's strings, not parsed.
	 */
	private String fee;
	private String address;
	private String capacity;
	private String createtime;
	// 1场所 2活动 3商家
	private int datatype;
	private String endtime;
	private String intro;
	private String name;
	private String[] upPicturesGroup;
	private int userNum;
	private String website;
	private String plcname;
	// 场所/活动/商家的id
	private int pid;

	/**
	 * Gson and callers fill the fields through setters.
	 */
	public Bap() {
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	/**
	 * Boxed, so it is null when the key is absent. Unboxing it to compare against 0 or 1 needs a
	 * null check first.
	 */
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * 0 when it is not set, which matches none of 1, 2 or 3.
	 */
	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getUpPicturesGroup() {
		return upPicturesGroup;
	}

	public void setUpPicturesGroup(String[] upPicturesGroup) {
		this.upPicturesGroup = upPicturesGroup;
	}

	public int getUserNum() {
		return userNum;
	}

	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setPlcname(String plcname) {
		this.plcname = plcname;
	}

	/**
	 * Interpret pid with datatype: for example, datatype 2 with pid 17 means activity 17.
	 */
	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
}
