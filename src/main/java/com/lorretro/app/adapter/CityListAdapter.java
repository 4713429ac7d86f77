/*
 * Lists City entries grouped into lettered sections by MySectionIndexer. A section letter appears
 * above the first city of each section, and a check icon marks the city whose name equals
 * xuanding. As a scroll listener, the adapter asks the PinnedHeaderListView to configure its
 * header for the first visible item. As a PinnedHeaderAdapter, it answers that through
 * getPinnedHeaderState and configurePinnedHeader. The index given to the constructor picks the
 * label shown for the "#" section.
 */
package com.lorretro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.City;
import com.lorretro.app.widget.MySectionIndexer;
import com.lorretro.app.widget.PinnedHeaderListView;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CityListAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	/**
	 * Name of the selected city. An empty string means no row is marked.
	 */
	public String xuanding = "";
	private List<City> mList;
	private MySectionIndexer mIndexer;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * -1 means no position has its header suppressed.
	 */
	private int mLocationPosition = -1;
	private int index;

	public CityListAdapter(List<City> list, MySectionIndexer indexer,
			Context context, int index) {
		this.mList = list;
		this.mIndexer = indexer;
		this.mContext = context;
		this.index = index;
		mInflater = LayoutInflater.from(this.mContext);
	}

	/**
	 * Only replaces the list. mIndexer must still describe the new list's sections, because
	 * getView and the header code look up positions in it.
	 */
	public void setmList(List<City> mList) {
		this.mList = mList;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_city_item, null);

			holder = new ViewHolder();
			holder.group_title = (TextView) convertView
					.findViewById(R.id.group_title);
			holder.city_name = (TextView) convertView
					.findViewById(R.id.city_name);
			holder.select_icon_imageview = (ImageView) convertView
					.findViewById(R.id.select_icon_imageview);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		City city = mList.get(position);
		// 标记当前选中的城市
		if (!"".equals(xuanding)) {
			// Only an exact name match shows the icon, and every other row hides it so recycled
			// rows don't keep a stale check.
			if (city.getName().equals(xuanding) && xuanding != null) {

				holder.select_icon_imageview.setVisibility(View.VISIBLE);
			} else {
				holder.select_icon_imageview.setVisibility(View.GONE);
			}
		} else {
			holder.select_icon_imageview.setVisibility(View.GONE);
		}

		// The title shows only on the first row of its section. For example, if section A covers
		// positions 0 to 2 and B starts at 3, only rows 0 and 3 show a title. The letter is the
		// first character of pys, so pys must not be empty.
		int section = mIndexer.getSectionForPosition(position);
		holder.group_title.setBackgroundDrawable(mContext.getResources()
				.getDrawable(R.drawable.item_backgroup));
		if (mIndexer.getPositionForSection(section) == position) {

			String pys = city.getPys();
			holder.group_title.setVisibility(View.VISIBLE);
			holder.group_title.setText(pys.subSequence(0, 1));
		} else {
			holder.group_title.setVisibility(View.GONE);
		}
		holder.city_name.setText(city.getName());

		return convertView;

	}

	public static class ViewHolder {
		public TextView group_title;
		public TextView city_name;
		public ImageView select_icon_imageview;
	}

	@Override
	public int getPinnedHeaderState(int position) {

		// Returns 0 to hide the header, 2 when the row is the last of its section so the header
		// can be pushed up, and 1 for normal display.
		int realPosition = position;

		if (realPosition < 0
				|| (mLocationPosition != -1 && mLocationPosition == realPosition)) {
			// 不显示标题
			return 0;
		}

		mLocationPosition = -1;
		int section = mIndexer.getSectionForPosition(realPosition);
		int nextSectionPosition = mIndexer.getPositionForSection(section + 1);

		// If the next section starts at position 5, position 4 returns 2. A next-section position
		// of -1 skips this case, so the last section's rows return 1.
		if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
			// 当列表滑动到了之标题中的最后一个
			return 2;
		}

		// 标题正常显示
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

		int realPosition = position;

		int section = mIndexer.getSectionForPosition(realPosition);
		City city = mList.get(position);

		// Section labels are cast to String. The "#" section shows one of two fixed labels, chosen
		// by index 0 or 1, and any other index keeps the header's previous text.
		String title = (String) mIndexer.getSections()[section];

		TextView t = (TextView) header.findViewById(R.id.group_title);
		if (title.equals("#")) {
			if (index == 0) {
				t.setText("热门城市");
			} else if (index == 1) {

				t.setText("我的爱好");
			}
		} else {
			// Other sections take their letter from the first character of the city's pys, not
			// from the section title.
			t.setText(city.getPys().subSequence(0, 1));
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Only a PinnedHeaderListView is told to move its header.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
