/*
 * Entity list specialized to SellerEntity items; size and get come from EntityList's copied list.
 */
package com.lorretro.app.bean;

public class SellerList extends EntityList<SellerEntity> {

	private static final long serialVersionUID = -6516883277210169666L;

	/**
	 * 功能:搜索
	 * 参数:filter
	 * 返回值:void
	 */
	@Override
	public void search(String filter) {
	}

}
