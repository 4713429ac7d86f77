/*
 * Represents a single comment in read-only form: there are no setters, so only Gson fills the
 * fields from matching server keys.
 */
package com.lorretro.app.bean;

/**
 * 一条评论。Gson 按服务器返回的键名填入字段, 字段名即键名。
 */
public class CommentItemEntity {

	// 评论人昵称
	private String name;
	// 评论人用户名
	private String username;
	// 评论人头像
	private String picsrc;
	// 评论内容, [xx]为表情
	private String comment;
	// 评论时间
	private String createtime;
	// 运动级别名称
	private String spcLevel;
	// 运动级别图标
	private String spcPicSrc;
	// 生日, 毫秒
	private long birthday;
	// 性别 0女 1男
	private int sex;
	// 评论id
	private int acid;

	public String getName() {
		return name;
	}

	public String getUsername() {
		return username;
	}

	public String getPicsrc() {
		return picsrc;
	}

	/**
	 * Expression codes such as "[xx]" stay in the raw text and have to be replaced before display.
	 */
	public String getComment() {
		return comment;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getSpcLevel() {
		return spcLevel;
	}

	public String getSpcPicSrc() {
		return spcPicSrc;
	}

	/**
	 * Milliseconds, as a long. It is 0 when the key is missing.
	 */
	public long getBirthday() {
		return birthday;
	}

	/**
	 * 0 is female and 1 is male. 0 is also the default, so a missing key reads as female.
	 */
	public int getSex() {
		return sex;
	}

	public int getAcid() {
		return acid;
	}
}
