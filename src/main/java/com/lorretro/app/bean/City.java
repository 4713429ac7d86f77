/*
 * A single row of a selection list, grouped by the letter that getSortKey derives.
 */
package com.lorretro.app.bean;

/**
 * 选择列表的一行(运动类别或城市)。按 getSortKey() 的首字母分组: "#" 或 "A".."Z"。
 */
public class City {

	private String id;

	private String name;

	// 全拼 [namepy]
	private String pyf;

	// 首字母 [firstalphabet]
	private String pys;

	private int sortid;

	private int spcid;

	private int status;

	private int parentid;

	// 不为 null 时直接作为分组字母
	private String sortKey;

	public City() {
	}

	public City(String id, String name, String pys, String sortKey) {
		this.id = id;
		this.name = name;
		this.pys = pys;
		this.sortKey = sortKey;
	}

	/**
	 * 分组字母: 取首字母(为空时取全拼)的第一个字符转大写, 不是 A-Z 的归入 "#"。
	 */
	public String getSortKey() {
		if (sortKey != null) {
			return sortKey;
		}
		// pys is used when it holds non-blank text, and otherwise pyf is used. With pys " " and
		// pyf "shanghai", the key is "S".
		String py = (pys == null || pys.trim().length() == 0) ? pyf : pys;
		if (py == null || py.trim().length() == 0) {
			return "#";
		}
		// The text is trimmed first, so " bj" gives 'B'. A first character of "1abc" falls outside
		// A-Z and yields "#".
		char c = Character.toUpperCase(py.trim().charAt(0));
		return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPyf(String pyf) {
		this.pyf = pyf;
	}

	public String getPys() {
		return pys;
	}

	public void setPys(String pys) {
		this.pys = pys;
	}

	public void setSortid(int sortid) {
		this.sortid = sortid;
	}

	public int getSpcid() {
		return spcid;
	}

	public void setSpcid(int spcid) {
		this.spcid = spcid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
}
