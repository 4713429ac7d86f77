/*
 * Pairs an address-book number with the server's user data and relationship status for it.
 */
package com.lorretro.app.bean;

/**
 * 通讯录中的一个号码及其在服务器上的状态: 0未注册 1好友 2已拉黑 3已关注 4未关注。
 */
public class PhoneEntity {

	private String nickname;
	private String phone;
	private String picsrc;
	/**
	 * Stored as text, so the codes must be compared as strings, for example "1".equals(status) for
	 * a friend.
	 */
	private String status;
	private String username;

	public PhoneEntity() {
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPicsrc() {
		return picsrc;
	}

	public void setPicsrc(String picsrc) {
		this.picsrc = picsrc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
