/*
 * Wraps one list of userPreferedSports records behind a getter and setter; the list stays null
 * until set.
 */
package com.lorretro.app.bean;

import java.util.List;

public class userPreferedSportsData {
	private List<userPreferedSports> list;

	public List<userPreferedSports> getList() {
		return list;
	}

	public void setList(List<userPreferedSports> list) {
		this.list = list;
	}

}
