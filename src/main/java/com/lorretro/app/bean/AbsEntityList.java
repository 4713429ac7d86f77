/*
 * Base holder for a list of entities, where size reports 0 and get returns null if the list has
 * been set to null.
 */
package com.lorretro.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体列表缓存
 * 
 * 这里使用了泛型,允许我们实现不同类型的实体列表
 * 
 */
public abstract class AbsEntityList<T> extends BaseEntity {

	
	protected List<T> source = new ArrayList<T>();// 全部数据
	/**
	 * 功能:重置列表
	 * 参数:entityList
	 * 返回值:void
	 */
	public void setEntityList(List<T> entityList) {
		// Keeps the caller's list itself, so later changes to that list show through.
		this.source = entityList;
	}

	public List<T> getEntityList() {
		return source;
	}

	public int size() {
		return this.source != null ? this.source.size() : 0 ;
	}

	/**
	 * 功能:获取指定位置的T,返回值:T
	 * 参数:position
	 * @return 
	 */
	public T get(int position) {
		// With a non-null list, an out-of-range position throws IndexOutOfBoundsException.
		return this.source != null ? this.source.get(position) : null ;
	}
}
