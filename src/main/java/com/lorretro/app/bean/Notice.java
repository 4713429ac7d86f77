/*
 * A locally stored friend notice, saved through FinalDb with _id as its row key.
 */
package com.lorretro.app.bean;

/**
 * 系统消息(好友通知), 由 FinalDb 存在本地数据库, 主键为 _id。
 * type: 0 已关注, 1 关注TA, 2 点击进入。findId 为对方的用户名。
 */
public class Notice {

	/**
	 * There are no accessors for it in this class.
	 */
	private int _id;

	private String name;
	private String picsrc;
	private String content;
	private String findId;
	/**
	 * Boxed, so a stored row without a type gives null rather than 0. Guard against null before
	 * switching on 0, 1 or 2.
	 */
	private Integer type;

	public Notice() {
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFindId() {
		return findId;
	}

	public void setFindId(String findId) {
		this.findId = findId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
