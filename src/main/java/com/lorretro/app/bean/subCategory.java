/*
 * A second-level sport category whose levels Gson fills in as a list.
 */
package com.lorretro.app.bean;

import java.util.List;

/**
 * 二级运动类别 [subCategoryId, subCategoryName, subCatLevels]。
 */
public class subCategory {

	private int categoryid;
	private String categoryname;
	/**
	 * The list stays null when the server omits it, so callers should check it before they
	 * iterate.
	 */
	private List<subcatlevels> subcatlevels;

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public List<subcatlevels> getSubcatlevels() {
		return subcatlevels;
	}

	public void setSubcatlevels(List<subcatlevels> subcatlevels) {
		this.subcatlevels = subcatlevels;
	}
}
