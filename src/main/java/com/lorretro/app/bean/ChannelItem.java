/*
 * A single sport preference, with an id, name, sort order and selection flag, passed between
 * screens as Gson JSON.
 */
package com.lorretro.app.bean;

/**
 * 一项运动爱好。以 Gson 的 JSON 在界面之间传递。
 */
public class ChannelItem {

	private int id;

	private String name;

	private int orderId;

	// 1 已选
	private int selected;

	/**
	 * The four-argument constructor leaves spcid null until setSpcid is called.
	 */
	private String spcid;

	public ChannelItem() {
	}

	/**
	 * id and orderId have no getters here. They travel only through the Gson round trip.
	 */
	public ChannelItem(int id, String name, int orderId, int selected) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpcid() {
		return spcid;
	}

	public void setSpcid(String spcid) {
		this.spcid = spcid;
	}
}
