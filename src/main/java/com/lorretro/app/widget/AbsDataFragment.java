/*
 * Gives empty bodies for the five action callbacks, so subclasses override only the actions they
 * load data for, while onAttach and refresh only delegate to AbsFragment.
 */
package com.lorretro.app.widget;

import android.app.Activity;

import com.lorretro.app.enumeration.MainAction;

public class AbsDataFragment extends AbsFragment {

	public AbsDataFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void refresh(MainAction action) {
		super.refresh(action);
	}

	/**
	 * A subclass that leaves one of these empty shows no markers for that action.
	 */
	@Override
	protected void onNearByAction(double latitude, double longitude) {

	}

	@Override
	protected void onPlaceAction(double latitude, double longitude) {

	}

	@Override
	protected void onActivityAction(double latitude, double longitude) {

	}

	@Override
	protected void onSellerAction(double latitude, double longitude) {

	}

	@Override
	protected void onFriendAction(double latitude, double longitude) {

	}

}
