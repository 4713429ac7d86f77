/*
 * A city row for the selection list, holding a name and its full spelling.
 */
package com.lorretro.app.bean;

/**
 * 城市选择列表的一行: 名称与全拼(首字母用来分组)。
 */
public class SelectEntity {

	private String name;

	private String allSpell;

	public SelectEntity(String name, String allSpell) {
		this.name = name;
		this.allSpell = allSpell;
	}

	public String getName() {
		return name;
	}

	public String getAllSpell() {
		return allSpell;
	}
}
