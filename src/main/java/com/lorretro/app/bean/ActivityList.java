/*
 * Entity list specialized to ActivityEntity items; size and get come from EntityList's copied
 * list.
 */
package com.lorretro.app.bean;

public class ActivityList extends EntityList<ActivityEntity> {

	private static final long serialVersionUID = -811636945486202821L;

	/**
	 * 功能:搜索
	 * 参数:filter
	 * 返回值:void
	 */
	@Override
	public void search(String filter) {
	}
	
	
}
