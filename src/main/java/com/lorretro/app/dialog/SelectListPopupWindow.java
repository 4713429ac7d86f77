/*
 * Shows a list of strings in a focusable popup anchored below a view. Call setOnItemClickListener
 * to supply both the data and the click callback, then showAsDropDown; list taps are forwarded to
 * that callback. While rows are rendered, the adapter copies the longest string seen so far into
 * auto_width_textview.
 */
package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretro.app.R;

import java.util.List;

public class SelectListPopupWindow {
	
	private PopupWindow mPopupWindow;
	private TextView mAutoTextView;
	private ListView mListView;
	
	private SelectListAdapter mAdapter;
	
	/**
	 * Stays null until setOnItemClickListener is called; until then, list taps are ignored.
	 */
	private AdapterView.OnItemClickListener onItemClickListener;
	private List<String> datas;
	
	public SelectListPopupWindow(Context ctx){
		initViews(ctx);
	}
	
	private void initViews(Context context) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.select_listview, null);
		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setContentView(view);
		
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		mAutoTextView = (TextView) view.findViewById(R.id.auto_width_textview);
		mListView = (ListView) view.findViewById(R.id.select_listview);
		
		mAdapter = new SelectListAdapter(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(parent, view, position, id);
			}
		});
		mPopupWindow.setOutsideTouchable(false);
		// Focusable with a background drawable set, PopupWindow wraps the content in its own
		// container, which lets the back key dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	    mPopupWindow.setFocusable(true);
	    mPopupWindow.update();
	}
	
	public void showAsDropDown(View parent) {
        mPopupWindow.showAsDropDown(parent);
    }
	
	/**
	 * The list is kept by reference, so later changes to it show up only after another
	 * notifyDataSetChanged.
	 */
	public void setOnItemClickListener(List<String> d, AdapterView.OnItemClickListener onClickListener) {
		onItemClickListener = onClickListener;
		mAdapter.setData(d);
    	mAdapter.notifyDataSetChanged();
    }
	
	public void dismiss() {
		mPopupWindow.dismiss();
	}
	
	public class SelectListAdapter extends BaseAdapter {
    	
    	private LayoutInflater listContainer;
    	private List<String> mData;
    	
    	public SelectListAdapter(Context ctx) {
    		listContainer = LayoutInflater.from(ctx);
    	}
    	
    	public void setData(List<String> d) {
    		mData = d;
    	}
    	
		@Override
		public int getCount() {
			// Until data is supplied, the list shows no rows, so getItem and getView are never
			// called with null data.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				// Rows are recycled, and the cast below requires the row layout's root to be a
				// TextView.
				convertView = listContainer.inflate(R.layout.select_listview_item, null);
			}
			TextView mTextView = ((TextView)convertView);
			mTextView.setText(mData.get(position));
			// Text is only ever replaced by something longer. For example, a current value of "ab"
			// (2 characters) is replaced by "abcd" (4), and a later "xyz" (3) leaves "abcd" in
			// place.
			if (mAutoTextView.getText().length() < mData.get(position).length())
				mAutoTextView.setText(mData.get(position));
			return convertView;
		}
    }
}
