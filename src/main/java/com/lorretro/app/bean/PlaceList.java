/*
 * Entity list specialized to PlaceEntity items; size and get come from EntityList's copied list.
 */
package com.lorretro.app.bean;

public class PlaceList extends EntityList<PlaceEntity> {

	private static final long serialVersionUID = -1058343170504046359L;

	/**
	 * 功能:搜索
	 * 参数:filter
	 * 返回值:void
	 */
	@Override
	public void search(String filter) {
	}

}
