/*
 * Lists offline map entries as a sectioned list. Entries with a negative cityID are header rows,
 * titled by their ID; the others are city rows that show a name, a size in megabytes and a
 * coloured status line. getItemViewType and getViewTypeCount let the ListView recycle each layout
 * only for rows of the same type, so the ViewHolder from a reused view always has the fields that
 * layout filled. Each city row's status is also stored as an integer code in the status view's
 * tag.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.lorretro.app.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 离线地图已下载和正在下载的Adapter
 */
public class LocalMapAdapter extends BaseAdapter {

	/**
	 * setList swaps this reference without calling notifyDataSetChanged, so the list view only
	 * shows new entries once the owner triggers a refresh.
	 */
	private List<MKOLUpdateElement> localMapList = new ArrayList<MKOLUpdateElement>();

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADERITEM = 1;
	private Context mContext;

	public void setList(List<MKOLUpdateElement> list) {
		this.localMapList = list;
	}

	public LocalMapAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return localMapList.size();
	}

	@Override
	public Object getItem(int position) {
		return localMapList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is just the position.
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout and the holder fields that get filled depend on the row type: city rows
			// set the load and name views, header rows set only group_title.
			switch (getItemViewType(position)) {
			case TYPE_ITEM:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.offline_map_update_item, null);
				holder.onffline_map_item_load_tv = (TextView) convertView
						.findViewById(R.id.onffline_map_item_load_tv);

				holder.onffline_map_item_name_tv = (TextView) convertView
						.findViewById(R.id.onffline_map_item_name_tv);
				break;
			case TYPE_HEADERITEM:
				convertView = LayoutInflater.from(mContext).inflate(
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

		final MKOLUpdateElement mkOLUpdateElement = localMapList.get(position);
		switch (getItemViewType(position)) {
		case TYPE_ITEM:
			
			DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
			
			// Sizes in bytes become megabytes rounded to one decimal. US symbols keep the decimal
			// point a '.', so parseDouble can read the formatted text back. Example: 5,767,168
			// bytes gives 5.5 and the name shows "(5.5M)".
			double size_double = mkOLUpdateElement.size / 1024. / 1024.;
			double get_double = Double.parseDouble(df.format(size_double)) ; 
			
			double serversize_double = mkOLUpdateElement.serversize / 1024. / 1024.;
			double getserversize_double = Double.parseDouble(df.format(serversize_double));
			
			holder.onffline_map_item_name_tv.setText(new StringBuilder(String
					.valueOf(localMapList.get(position).cityName))
					.append("(").append(getserversize_double).append("M)").toString());
			
			// Status codes stored in the tag: 0 complete, 1 complete with an update, 2
			// downloading, 3 suspended, 4 waiting.
			int status_int = 0;
			
			// 下载完成
			if (mkOLUpdateElement.ratio == 100) {
				holder.onffline_map_item_load_tv.setTextColor(mContext
						.getResources().getColor(R.color.listview_item_text_color));
				holder.onffline_map_item_load_tv.setText("完成");
				status_int = 0;
				
				// 下载完成，有更新
				if (mkOLUpdateElement.update) {
					status_int = 1;
					holder.onffline_map_item_load_tv.setTextColor(mContext
							.getResources().getColor(R.color.light_blue));
					holder.onffline_map_item_load_tv
							.setText("有更新包" + getserversize_double);
					
					holder.onffline_map_item_name_tv
					.setText(new StringBuilder(String
							.valueOf(localMapList.get(position).cityName))
							.append("(").append(get_double).append("M)").toString());
				}
			// 未完成
			} else {
				

					if (mkOLUpdateElement.ratio != 100) {
						if (mkOLUpdateElement.status == MKOLUpdateElement.SUSPENDED) {
							status_int = 3;
							holder.onffline_map_item_load_tv.setTextColor(mContext
									.getResources().getColor(R.color.red));
							holder.onffline_map_item_load_tv
							.setText("已暂停" + mkOLUpdateElement.ratio + "%");
						} else if (mkOLUpdateElement.status == MKOLUpdateElement.DOWNLOADING) {
							status_int = 2;
							holder.onffline_map_item_load_tv.setTextColor(mContext
									.getResources().getColor(R.color.light_blue));
							holder.onffline_map_item_load_tv
									.setText("已下载" + mkOLUpdateElement.ratio + "%");
						} else if (mkOLUpdateElement.status == MKOLUpdateElement.WAITING) {
							status_int = 4;
							holder.onffline_map_item_load_tv.setTextColor(mContext
									.getResources().getColor(R.color.light_blue));
							holder.onffline_map_item_load_tv
							.setText("等待下载" + getserversize_double + "M");
						}
					}
			}

			// Exposes the row's status code through the view's tag.
			holder.onffline_map_item_load_tv.setTag(status_int);
			break;
		case TYPE_HEADERITEM:
			// -1 titles the "downloading" section and -2 the "downloaded" section; any other
			// negative ID leaves the title as it is.
			switch (mkOLUpdateElement.cityID) {
            case -1: {
                holder.group_title.setText("正在下载");
                break;
            }
            case -2: {
                holder.group_title.setText("已经下载");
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

	@Override
	public int getItemViewType(int position) {
		// A negative cityID marks a section header.
		return (localMapList.get(position).cityID < 0) ? TYPE_HEADERITEM : TYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public static class ViewHolder {
		public TextView onffline_map_item_load_tv;
		public TextView onffline_map_item_name_tv;
		public TextView group_title;
	}
}
