/*
 * The common base of located server entities, holding the id and the bd09ll latitude and
 * longitude.
 */
package com.lorretro.app.bean;

/**
 * 实体基类: 服务器上的id与所在位置(bd09ll经纬度)。子类不能再声明这三个字段(Gson不允许重名字段)。
 */
public abstract class BaseEntity extends Base {

	private static final long serialVersionUID = 3650893141093283532L;

	/**
	 * Protected so that subclass constructors can assign these fields directly.
	 */
	protected int id;

	protected double latitude;

	protected double longitude;

	public BaseEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
