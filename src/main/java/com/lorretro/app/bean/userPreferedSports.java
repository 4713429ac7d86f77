/*
 * A top-level preferred sport category containing its sub-categories.
 */
package com.lorretro.app.bean;

import java.util.List;

/**
 * 用户爱好的一级运动类别 [categoryId, categoryName, subCategory]。
 */
public class userPreferedSports {

	private int categoryid;
	private String categoryname;
	/**
	 * It is null when the server omits it. Each entry carries its own list of levels.
	 */
	private List<subCategory> subcategory;

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public List<subCategory> getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(List<subCategory> subcategory) {
		this.subcategory = subcategory;
	}
}
