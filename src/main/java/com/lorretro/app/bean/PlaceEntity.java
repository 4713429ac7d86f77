/*
 * A serializable place model whose id is the server pid and whose location comes from BaseEntity.
 */
package com.lorretro.app.bean;

/**
 * 场所。id 为服务器的 pid, 其余字段与服务器的键同名。
 */
public class PlaceEntity extends BaseEntity {

	/**
	 * Fixed so that serialized instances stay readable while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 4785301207410941851L;

	// 场所名称
	private String name;
	// 所在区县
	private String county;
	// 容纳人数, 如 11-20
	private String capacity;
	// 附近人数
	private int usernum;
	// 地址
	private String address;
	// 距离, 米
	private int dis;
	// 图片, 逗号分隔
	private String picsrc;
	// 运动类别
	private int spcid;
	// 是否已关注 0/1
	private int ifIFocus;
	// 电话
	private String phone;
	// 场所介绍
	private String intro;
	// 1: 列表第一行(带头部按钮)
	private int order;

	public PlaceEntity() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Only a setter exists, so county is written but never read through this class.
	 */
	public void setCounty(String county) {
		this.county = county;
	}

	/**
	 * Kept as text because it holds ranges such as "11-20", which cannot be parsed as a single
	 * number.
	 */
	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	/**
	 * The number of people nearby, an int that defaults to 0.
	 */
	public int getUsernum() {
		return usernum;
	}

	public void setUsernum(int usernum) {
		this.usernum = usernum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Distance in metres. It is 0 when it is not set.
	 */
	public int getDis() {
		return dis;
	}

	public void setDis(int dis) {
		this.dis = dis;
	}

	/**
	 * Several image paths joined by commas. Splitting "a.jpg,b.jpg" on "," gives two images.
	 */
	public String getPicsrc() {
		return picsrc;
	}

	public void setPicsrc(String picsrc) {
		this.picsrc = picsrc;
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
