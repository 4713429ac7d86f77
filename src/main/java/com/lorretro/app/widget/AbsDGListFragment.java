/*
 * Abstract list fragment that inflates a pull-down list, picks a MainAction from its arguments,
 * and runs the matching action hook with the application's current latitude and longitude. refresh
 * repeats that dispatch after the parent handles the new action, so subclasses reload data through
 * the same hooks each time. Subclasses reach the list, pull-down view and adapter through
 * package-visible fields.
 */
package com.lorretro.app.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorretro.app.R;
import com.lorretro.app.adapter.AbsBaseAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.enumeration.MainAction;
import com.lorretro.app.view.PullDownView;

import java.util.List;

public abstract class AbsDGListFragment extends AbsDataFragment implements AdapterView.OnItemClickListener{
	ListView mListView;
	
	PullDownView mPullDownView;
	
	AbsBaseAdapter mAdapter;
	
	List<String> selectDatas = null;
	
	/**
	 * The parent runs first, then the hook matching mMainAction is called again.
	 */
	@Override
	public void refresh(MainAction action) {
		super.refresh(action);
		initViews();
	}	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.main_listview, container, false);	
		// Without arguments the fragment defaults to NEAR_BY; otherwise the int stored under
		// ACTION is mapped back to a MainAction.
		mMainAction = getArguments() != null ? MainAction
				.getMainAction(getArguments().getInt(ACTION)) : MainAction.NEAR_BY;
		mPullDownView = (PullDownView)v.findViewById(R.id.main_listview);
		// The ListView belongs to the PullDownView, so items are shown through that wrapper.
		mListView = mPullDownView.getListView();
		initViews();
		return v;
	}

	private void initViews() {

		// Coordinates are read from the DGApplication singleton on every dispatch, so a refresh
		// uses the latest stored location; for example PLACE calls onPlaceAction(latitude,
		// longitude).
		switch (mMainAction) {
		
		// NONE, NEAR_BY and any unlisted action all fall back to the near-by handler.
		case NONE:
			onNearByAction(DGApplication.getInstance().latitude,DGApplication.getInstance().longitude);
			break;
		case NEAR_BY:
			onNearByAction(DGApplication.getInstance().latitude,DGApplication.getInstance().longitude);
			break;
		case PLACE:
			onPlaceAction(DGApplication.getInstance().latitude,DGApplication.getInstance().longitude);
			break;
		case ACTIVITY:
			onActivityAction(DGApplication.getInstance().latitude,DGApplication.getInstance().longitude);
			break;
		case SELLER:
			onSellerAction(DGApplication.getInstance().latitude,DGApplication.getInstance().longitude);
			break;
		case FRIEND:
			onFriendAction(DGApplication.getInstance().latitude,DGApplication.getInstance().longitude);
			break;
		
		default:
			onNearByAction(DGApplication.getInstance().latitude,DGApplication.getInstance().longitude);
			break;
		}
	
	}	
}
