/*
 * Mutable record of an int id and two strings, servicepath and locationimg, each with a getter and
 * a setter.
 */
package com.lorretro.app.bean;

public class ImgEntity {
	private int id;
	private String servicepath;
	private String locationimg;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getServicepath() {
		return servicepath;
	}
	public void setServicepath(String servicepath) {
		this.servicepath = servicepath;
	}
	public String getLocationimg() {
		return locationimg;
	}
	public void setLocationimg(String locationimg) {
		this.locationimg = locationimg;
	}
	
	
}
