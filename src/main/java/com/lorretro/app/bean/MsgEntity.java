/*
 * Mutable record for one message, holding an id, user name, text, image path, send time kept as a
 * string and an int sendState.
 */
package com.lorretro.app.bean;

public class MsgEntity  {
	/**
	 * Stays 0 unless the six-argument constructor or setSendState gives another value.
	 */
	private int sendState = 0;
	
	/**
	 * Assigns the fields declared further down; where an instance field sits in the class does not
	 * change when it can be assigned.
	 */
	public MsgEntity(int id, String user_name, String msgtext, String imgpath,
			String send_time) {
		super();
		this.id = id;
		this.user_name = user_name;
		this.msgtext = msgtext;
		this.imgpath = imgpath;
		this.send_time = send_time;
	}
	public MsgEntity(int id, String user_name, String msgtext, String imgpath,
			String send_time, int sendState) {
		super();
		this.id = id;
		this.user_name = user_name;
		this.msgtext = msgtext;
		this.imgpath = imgpath;
		this.send_time = send_time;
		this.sendState = sendState;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getMsgtext() {
		return msgtext;
	}
	public void setMsgtext(String msgtext) {
		this.msgtext = msgtext;
	}
	public String getImgpath() {
		return imgpath;
	}
	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
	public String getSend_time() {
		return send_time;
	}
	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}
	/**
	 * Set only through the constructors and setters; each string may be null.
	 */
	private int id;
	private String user_name;
	private String msgtext;
	private String imgpath;
	private String send_time;

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}


}
