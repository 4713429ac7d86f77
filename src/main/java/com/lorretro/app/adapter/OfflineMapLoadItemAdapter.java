/*
 * Shows city search records as a sectioned list in the same way as OfflineMapLoadAdapter, but with
 * no nested list and no icon. Records with a negative cityType are headers titled by that value,
 * and the rest show a name and a size in megabytes. getItemViewType and getViewTypeCount keep
 * recycled views matched to their layout, so the ViewHolder taken from a tag has the fields its
 * type uses. Each city row's name view carries its MKOLSearchRecord as a tag.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.lorretro.app.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class OfflineMapLoadItemAdapter extends BaseAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADERITEM = 1;
	private ArrayList<MKOLSearchRecord> mList = new ArrayList<MKOLSearchRecord>();
	private Context context;

	public OfflineMapLoadItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * setList swaps the reference without notifying; a caller that changes the list must refresh
	 * the view itself.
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
		// The row id is the record's cityID rather than its position.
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
						R.layout.offline_map_load_item_item, null);
				holder.onffline_map_item_load_tv = (TextView) convertView
						.findViewById(R.id.onffline_map_item_load_tv);

				holder.onffline_map_item_name_tv = (TextView) convertView
						.findViewById(R.id.onffline_map_item_name_tv);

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

			holder.onffline_map_item_name_tv.setText(mList.get(position).cityName);
			
			// Bytes are divided by 1000 and then 1024 and rounded to one decimal, with US symbols
			// so parseDouble reads the '.' back. For example, 1,536,000 gives 1.5 and shows
			// "1.5M".
			double size_double = mList.get(position).size / 1000. / 1024.;
			
			DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));  
			double get_double = Double.parseDouble(df.format(size_double)) ;   
			
			holder.onffline_map_item_load_tv.setText(new StringBuilder(String
					.valueOf(get_double))
					.append("M").toString());

			// Tagging the name view with its record lets code that holds only the view get back
			// the city it shows.
			holder.onffline_map_item_name_tv.setTag(mList.get(position));
			break;

		case TYPE_HEADERITEM:
			// -1 titles "hot cities" and -2 titles "city list"; other negative values leave the
			// recycled title as it was.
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
		public TextView group_title;
	}
}
