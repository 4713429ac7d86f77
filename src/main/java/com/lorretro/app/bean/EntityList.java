/*
 * Entity list that keeps a second list, forSearch, copied from each list passed to setEntityList.
 * size and get read that copy rather than source, and each subclass supplies search.
 */
package com.lorretro.app.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 实体列表缓存
 * 
 * 这里使用了泛型,允许我们实现不同类型的实体列表
 * 
 */
public abstract class EntityList<T> extends AbsEntityList<T> {

	private static final long serialVersionUID = -2290558142226686507L;
	protected List<T> forSearch = new ArrayList<T>();

	/**
	 * 功能:搜索
	 * 参数:filter
	 * 返回值:void
	 */
	public abstract void search(String filter);

	@Override
	public void setEntityList(List<T> entityList) {
		super.setEntityList(entityList);
		// Clearing comes first, so a null or empty argument leaves forSearch empty and size
		// returns 0.
		forSearch.clear();
		if ((entityList != null) && (entityList.size() > 0)) {
			Iterator<T> it = entityList.iterator();
			while (it.hasNext()) {
				forSearch.add(it.next());
			}
		}
	}

	@Override
	public int size() {
		// Counts the list as it was at the last setEntityList call, so later edits to the source
		// list are not seen.
		return forSearch.size();
	}

	@Override
	public T get(int position) {
		return forSearch.get(position);
	}
}
