/*
 * Lists city search records as a sectioned list: records with a negative cityType are headers
 * ("hot cities" for -1, "city list" for -2), and the rest are city rows. A city row shows the
 * name, a size in megabytes and an icon chosen by whether the record has child cities. It also
 * holds a nested ListView, which each bind gives a new OfflineMapLoadItemAdapter with that
 * adapter's default list and then sizes through Tools.setListViewHeightBasedOnChildren. Two view
 * types keep recycled views matched to their layout, so the holder taken from a tag has the fields
 * its branch uses.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.lorretro.app.R;
import com.lorretro.app.utils.Tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class OfflineMapLoadAdapter extends BaseAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADERITEM = 1;
	private ArrayList<MKOLSearchRecord> mList = new ArrayList<MKOLSearchRecord>();
	private Context context;

	public OfflineMapLoadAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is replaced by reference and no change is signalled; the owner refreshes the view.
	 */
	public void setList(ArrayList<MKOLSearchRecord> list) {
		this.mList = list;
	}

	@Override
	public int getItemViewType(int position) {
		return (mList.get(position).cityType < 0) ? TYPE_HEADERITEM : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the record's cityID as the row id.
		return mList.get(position).cityID;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case TYPE_ITEM:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.offline_map_load_item, null);
				holder.onffline_map_item_load_tv = (TextView) convertView
						.findViewById(R.id.onffline_map_item_load_tv);
				holder.onffline_map_item_name_tv = (TextView) convertView
						.findViewById(R.id.onffline_map_item_name_tv);

				holder.onffline_map_item_load_iv = (ImageView) convertView
						.findViewById(R.id.onffline_map_item_load_iv);

				holder.onffline_map_item_listview = (ListView) convertView
						.findViewById(R.id.onffline_map_item_listview);
				break;
			case TYPE_HEADERITEM:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.offline_map_list_item, null);

				 holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
				break;

			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (getItemViewType(position)) {
		case TYPE_ITEM:

			OfflineMapLoadItemAdapter offlineMapLoadItemAdapter = new OfflineMapLoadItemAdapter(
					context);
			 // A new nested adapter is created on every bind, so the nested list's contents do not
			 // carry over from a recycled view.
			 holder.onffline_map_item_listview.setAdapter(offlineMapLoadItemAdapter);
			// The nested list's height is computed from its children after the adapter is set, so
			// the order of these two calls matters.
			Tools.setListViewHeightBasedOnChildren(holder.onffline_map_item_listview);

			holder.onffline_map_item_name_tv.setText(mList.get(position).cityName);
			
			// The size is divided by 1000 and then by 1024 and rounded to one decimal. For
			// example, 2,048,000 gives 2.0; the "#.#" pattern writes "2", which parses back to 2.0
			// and is shown as "2.0M".
			double size_double = mList.get(position).size / 1000. / 1024.;
			
			DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));  
			double get_double = Double.parseDouble(df.format(size_double)) ;   
			
			holder.onffline_map_item_load_tv.setText(new StringBuilder(String
					.valueOf(get_double))
					.append("M").toString());

			// Records with child cities get the mapxia background and hide the size; the others
			// get xiazai and show it. Visibility is set in both branches because views are
			// recycled.
			if (mList.get(position).childCities != null) {
				holder.onffline_map_item_load_iv.setBackgroundResource(R.drawable.mapxia);
				holder.onffline_map_item_load_tv.setVisibility(View.GONE);
			} else {
				holder.onffline_map_item_load_iv.setBackgroundResource(R.drawable.xiazai);
				holder.onffline_map_item_load_tv.setVisibility(View.VISIBLE);
			}

			break;

		case TYPE_HEADERITEM:
			// Header titles come from cityType; any other negative value leaves the recycled title
			// unchanged.
			switch (mList.get(position).cityType) {
            case -1: {
                holder.group_title.setText("热门城市");
                break;
            }
            case -2: {
                holder.group_title.setText("城市列表");
                break;
            }
            default:
            	
                break;
        }
			break;

		default:
			break;
		}

		return convertView;

	}

	public static class ViewHolder {
		public TextView onffline_map_item_load_tv;
		public TextView onffline_map_item_name_tv;
		public ImageView onffline_map_item_load_iv;
		public ListView onffline_map_item_listview;
		public TextView group_title;
	}
}
