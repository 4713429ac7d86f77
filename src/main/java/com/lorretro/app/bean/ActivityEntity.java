/*
 * A serializable model of one activity, built either from setters keyed by server fields or from
 * the list constructor.
 */
package com.lorretro.app.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 活动。各字段由调用方按服务器的键逐一填入(方括号内为键名)。
 */
public class ActivityEntity extends BaseEntity {

	/**
	 * Fixed so that serialized instances stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = -2403385146187357236L;

	// 活动名称 [name]
	private String name;
	// 图片, 逗号分隔 [picsrc]
	private String picsrc;
	// 开始时间 [starttime]
	private String startTime;
	// 结束时间 [endtime]
	private String endTime;
	// 集合地点 [address]
	private String location;
	// 距离, 米 [dis]
	private int distance;
	// 已报名人数 [activityUserNum]
	private String personNum;
	// 我的报名状态: -1未报名 0未审核 1通过 2拒绝 [ifIEnter]
	private int ifIEnter;
	// 报名截止时间 [deadline]
	private String lastTime;
	// 报名截止时间 yyyy-MM-dd HH:mm:ss [deadline]
	private String deadline;
	// 人均花费 [fee]
	private int fee;
	// 限报人数 [limitnum]
	private int limitnum;
	// 发布人电话 [phone/pubUserPhone]
	private String pubUserPhone;
	// 活动介绍 [intro]
	private String intro;
	// 运动类别 [spcid]
	private int spcid;
	// 报名需填信息, 逗号分隔的标志 [signinfo]
	private String signature;
	// 报名是否需要审核 [isverify]
	private int isverify;
	// 是否我发布的 [ifICreate]
	private int ifICreate;
	// 发布人昵称 [userNick]
	private String pubUserNick;
	// 发布人用户名 [userName]
	private String pubUserName;
	// 图片 [upPicturesGroup]
	private String[] upPicturesGroup;
	// 1: 列表第一行(带头部按钮)
	private int order;
	// 报名状态文字
	private String enroll;

	public ActivityEntity() {
		super();
	}

	/**
	 * The list constructor takes times as epoch milliseconds and stores them as formatted text.
	 * Fields it does not take, such as fee, intro and ifIEnter, keep their defaults.
	 */
	public ActivityEntity(double latitude, double longitude, String name, String picsrc,
			long startTime, long endTime, String location, int distance, int order,
			String personNum, String enroll, String lastTime) {
		// A new SimpleDateFormat is made on each call, using the device's default time zone and
		// locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The location fields come from BaseEntity, and they are assigned directly because they
		// are protected.
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
		this.picsrc = picsrc;
		// Converts milliseconds to a date in the "yyyy-MM-dd HH:mm:ss" pattern, so both paths
		// store the same text form.
		this.startTime = format.format(new Date(startTime));
		this.endTime = format.format(new Date(endTime));
		this.location = location;
		this.distance = distance;
		this.order = order;
		this.personNum = personNum;
		this.enroll = enroll;
		this.lastTime = lastTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicsrc() {
		return picsrc;
	}

	public void setPicsrc(String picsrc) {
		this.picsrc = picsrc;
	}

	/**
	 * Holds whatever text was stored. Only the list constructor guarantees the formatted pattern,
	 * and setStartTime stores its argument unchanged.
	 */
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Distance in metres, as an int, so any fraction sent by the server has to be dropped before
	 * it is set.
	 */
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * Sign-up count kept as text, not a number, so callers must parse it before doing arithmetic.
	 */
	public String getPersonNum() {
		return personNum;
	}

	public void setPersonNum(String personNum) {
		this.personNum = personNum;
	}

	/**
	 * Stays 0 ("pending") unless it is set. An entity built by the list constructor therefore
	 * reads as pending rather than as -1 (not entered).
	 */
	public int getIfIEnter() {
		return ifIEnter;
	}

	public void setIfIEnter(int ifIEnter) {
		this.ifIEnter = ifIEnter;
	}

	/**
	 * lastTime and deadline both carry the deadline key but are separate fields, and each is set
	 * on its own.
	 */
	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public int getLimitnum() {
		return limitnum;
	}

	public void setLimitnum(int limitnum) {
		this.limitnum = limitnum;
	}

	public String getPubUserPhone() {
		return pubUserPhone;
	}

	public void setPubUserPhone(String pubUserPhone) {
		this.pubUserPhone = pubUserPhone;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getSpcid() {
		return spcid;
	}

	public void setSpcid(int spcid) {
		this.spcid = spcid;
	}

	/**
	 * A comma-separated list of flags naming which sign-up fields to fill in. For example, "a,b"
	 * splits into two flags.
	 */
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getIsverify() {
		return isverify;
	}

	public void setIsverify(int isverify) {
		this.isverify = isverify;
	}

	/**
	 * 1 marks an activity created by the current user. It is 0 unless it is set.
	 */
	public int getIfICreate() {
		return ifICreate;
	}

	public void setIfICreate(int ifICreate) {
		this.ifICreate = ifICreate;
	}

	public String getPubUserNick() {
		return pubUserNick;
	}

	public void setPubUserNick(String pubUserNick) {
		this.pubUserNick = pubUserNick;
	}

	public String getPubUserName() {
		return pubUserName;
	}

	public void setPubUserName(String pubUserName) {
		this.pubUserName = pubUserName;
	}

	public String[] getUpPicturesGroup() {
		return upPicturesGroup;
	}

	public void setUpPicturesGroup(String[] upPicturesGroup) {
		this.upPicturesGroup = upPicturesGroup;
	}

	/**
	 * When this is 1, the list shows this entity as its first row with the header buttons.
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
