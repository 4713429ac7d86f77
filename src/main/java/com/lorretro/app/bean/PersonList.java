/*
 * Entity list of UserEntity items that can produce a filtered list by grade.
 */
package com.lorretro.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:用户列表
 */
public class PersonList extends EntityList<UserEntity> {
	private static final long serialVersionUID = -8440903902068741060L;

	/**
	 * 功能:搜索,返回值:void
	 * 参数:filter
	 */
	@Override
	public void search(String filter) {
	}

	/**
	 * 功能:返回特定类型用户
	 * 参数:grade
	 * 返回值:PersonList
	 */
	public PersonList getAllVipUsers(int grade) {
		// Scans forSearch, keeps each user whose getGride() equals grade, and wraps the matches in
		// a new PersonList, which has size 0 when nothing matches.
		PersonList vipList = new PersonList();
		List<UserEntity> userList = new ArrayList<UserEntity>();
		for (UserEntity user : forSearch) {
			if (grade == user.getGride())
				userList.add(user);
		}
		vipList.setEntityList(userList);
		return vipList;
	}
}
