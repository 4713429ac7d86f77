/*
 * Holds the details of one activity listing as plain strings: name, start and end times,
 * per-person cost, joined and needed head counts, distance, review state, sign-up deadline,
 * organizer phone, address and introduction. The constructor sets all twelve values together, and
 * the setters change them one at a time. Nothing is parsed or checked, so numbers and times keep
 * whatever text the caller supplies, and any value may be null.
 */
package com.lorretro.app.bean;

public class ActivityDetailEntity extends BaseEntity {

	/**
	 * Read by Java serialization whenever this class is serialized; changing it makes instances
	 * serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 5943473819600151609L;
	// 活动名称
	private String activityName;
	// 活动开始时间
	private String activityBeginTime;
	// 活动结束时间
	private String activityEndTime;
	// 花费
	private String PerCost;
	// 已经参与活动的人数
	private String joinPersonNum;
	// 需要人数
	private String needPersonNum;
	// 距离
	private String distance;
	// 审核状态
	private String checkState;
	// 报名截至时间
	private String deadLine;
	// 主办方联系电话
	private String telephone;
	// 活动地址
	private String address;
	// 活动介绍
	private String activityIntroduce;

	/**
	 * Takes the twelve values in field order and stores them as given; perCost goes into the
	 * capitalized PerCost field.
	 */
	public ActivityDetailEntity(String activityName, String activityBeginTime,
			String activityEndTime, String perCost, String joinPersonNum,
			String needPersonNum, String distance, String checkState,
			String deadLine, String telephone, String address,
			String activityIntroduce) {
		super();
		this.activityName = activityName;
		this.activityBeginTime = activityBeginTime;
		this.activityEndTime = activityEndTime;
		PerCost = perCost;
		this.joinPersonNum = joinPersonNum;
		this.needPersonNum = needPersonNum;
		this.distance = distance;
		this.checkState = checkState;
		this.deadLine = deadLine;
		this.telephone = telephone;
		this.address = address;
		this.activityIntroduce = activityIntroduce;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityBeginTime() {
		return activityBeginTime;
	}

	public void setActivityBeginTime(String activityBeginTime) {
		this.activityBeginTime = activityBeginTime;
	}

	public String getActivityEndTime() {
		return activityEndTime;
	}

	public void setActivityEndTime(String activityEndTime) {
		this.activityEndTime = activityEndTime;
	}

	/**
	 * Getter and setter use camel case while the field they touch is PerCost, so tools that match
	 * accessors to fields by name may not pair them.
	 */
	public String getPerCost() {
		return PerCost;
	}

	public void setPerCost(String perCost) {
		PerCost = perCost;
	}

	public String getJoinPersonNum() {
		return joinPersonNum;
	}

	public void setJoinPersonNum(String joinPersonNum) {
		this.joinPersonNum = joinPersonNum;
	}

	public String getNeedPersonNum() {
		return needPersonNum;
	}

	public void setNeedPersonNum(String needPersonNum) {
		this.needPersonNum = needPersonNum;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCheckState() {
		return checkState;
	}

	public void setCheckState(String checkState) {
		this.checkState = checkState;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getActivityIntroduce() {
		return activityIntroduce;
	}

	public void setActivityIntroduce(String activityIntroduce) {
		this.activityIntroduce = activityIntroduce;
	}

}
