/*
 * A serializable seller model whose id is the server bid and whose location comes from BaseEntity.
 */
package com.lorretro.app.bean;

/**
 * 商家。id 为服务器的 bid, 其余字段与服务器的键同名。
 */
public class SellerEntity extends BaseEntity {

	/**
	 * Fixed so that serialized instances stay readable while the class shape is unchanged.
	 */
	private static final long serialVersionUID = -6519428719317010453L;

	// 商家名称
	private String name;
	// 地址
	private String address;
	// 图片, 逗号分隔
	private String picsrc;
	// 电话
	private String phone;
	// 商家介绍
	private String intro;
	// 网址
	private String website;
	// 距离, 米
	private int dis;
	// 运动类别
	private int spcid;
	// 是否已关注 0/1
	private int ifIFocus;
	// 审核状态
	private int status;
	// 1: 列表第一行(带头部按钮)
	private int order;

	public SellerEntity() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Several image paths joined by commas. Splitting "x.png,y.png" gives two images.
	 */
	public String getPicsrc() {
		return picsrc;
	}

	public void setPicsrc(String picsrc) {
		this.picsrc = picsrc;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * Distance in metres. It is 0 when the server does not send it.
	 */
	public int getDis() {
		return dis;
	}

	public void setDis(int dis) {
		this.dis = dis;
	}

	public int getSpcid() {
		return spcid;
	}

	public void setSpcid(int spcid) {
		this.spcid = spcid;
	}

	/**
	 * 1 means followed and 0 means not followed. The default is 0.
	 */
	public int getIfIFocus() {
		return ifIFocus;
	}

	public void setIfIFocus(int ifIFocus) {
		this.ifIFocus = ifIFocus;
	}

	/**
	 * Only a setter exists, so status is written but not read through this class.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * When this is 1, the list draws this entity as its first row with the header buttons.
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
