package com.lorretro.app.bean;

/**
 * Entity list specialized to CommentItemEntity items, with EntityList's copy-on-set behavior.
 */
public class CommentItemList extends EntityList<CommentItemEntity> {
	private static final long serialVersionUID = 5300132489894313761L;

	@Override
	public void search(String filter) {

	}

}
