/*
 * A checkable line shown on the user-report screen.
 */
package com.lorretro.app.bean;

/**
 * 举报用户时可勾选的一条内容。
 */
public class ReportUserEntity {

	/**
	 * id and time are set only by the constructor and have no getters.
	 */
	private int id;

	private String text;

	// 是否勾选
	private boolean ischex;

	private String time;

	public ReportUserEntity(int id, String text, boolean ischex, String time) {
		this.id = id;
		this.text = text;
		this.ischex = ischex;
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public boolean getIschex() {
		return ischex;
	}

	/**
	 * Toggled as the user ticks or unticks the line, and the checked lines are the ones reported.
	 */
	public void setIschex(boolean ischex) {
		this.ischex = ischex;
	}
}
