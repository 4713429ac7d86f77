/*
 * Lists SelectEntity rows grouped under letter headings taken from the first character of each
 * entry's getAllSpell(), and highlights rows matching the current select string. Whether a heading
 * shows is decided by comparing with the previous row, so each letter gets a single heading only
 * when the list arrives sorted by spell. setFirstLineName and setSelect change the heading title
 * and the selection, which show on the next bind.
 */
package com.lorretro.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.SelectEntity;

import java.util.List;

public class SelectAdapter extends BaseAdapter {
	List<SelectEntity> cities;
	private String title = "";
	private String select = "";

	public SelectAdapter(List<SelectEntity> cities) {
		this.cities = cities;
	}

	public SelectAdapter(List<SelectEntity> cities, String select) {
		this.cities = cities;
		this.select = select;
	}

	public SelectAdapter(List<SelectEntity> cities, String title, String select) {
		this.cities = cities;
		this.select = select;
		this.title = title;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return null == cities ? 0 : cities.size();
	}

	@Override
	public SelectEntity getItem(int position) {
		return null != cities ? cities.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Only a newly inflated view gets a holder; both paths then read the holder back from the
		// tag.
		if (null == v) {
			ViewHolder holder = new ViewHolder();
			v = View.inflate(parent.getContext(),
					R.layout.adatper_select_city_item, null);
			holder.titleTv = (TextView) v
					.findViewById(R.id.selectCity_titem_catalog_tv);
			holder.cityNameTv = (TextView) v
					.findViewById(R.id.selectCity_titem_name_tv);
			holder.selectIv = (ImageView) v
					.findViewById(R.id.select_icon_imageview);
			v.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) v.getTag();
		SelectEntity cityEntity = cities.get(position);
		// The single-list constructor leaves select empty, so no row is marked until setSelect. A
		// row is marked when select ends with its name, so select "AB" marks rows named "B" as
		// well as "AB".
		if (select.endsWith(cityEntity.getName())) {
			holder.selectIv.setVisibility(View.VISIBLE);
			holder.cityNameTv.setTextColor(0xff99ffff);
		} else {
			holder.cityNameTv.setTextColor(parent.getContext().getResources()
					.getColor(R.color.listview_item_text_color));
			holder.selectIv.setVisibility(View.GONE);
		}
		holder.cityNameTv.setText(cityEntity.getName());
		// Each entry's spell needs at least one character or substring throws. Row 0 always shows
		// a heading, and later rows show one only when their first letter differs from the row
		// above; spells beijing, baoding, chengdu give B, nothing, C.
		String nameFirstLetter = cityEntity.getAllSpell().substring(0, 1);
		if (position == 0) {
			holder.titleTv.setVisibility(View.VISIBLE);
			// A leading "-" on row 0 shows the title instead of a letter. The title is empty
			// unless the three-argument constructor or setFirstLineName supplied it.
			if (nameFirstLetter.equals("-")) {
				holder.titleTv.setText(title);
			} else
				holder.titleTv.setText(nameFirstLetter.toUpperCase());
		} else {
			String lastNameFirstLetter = cities.get(position - 1)
					.getAllSpell().substring(0, 1);
			if (nameFirstLetter.equals(lastNameFirstLetter)) {
				holder.titleTv.setVisibility(View.GONE);
			} else {
				holder.titleTv.setVisibility(View.VISIBLE);
				holder.titleTv.setText(nameFirstLetter.toUpperCase());
			}
		}
		return v;

	}

	public void setFirstLineName(String name) {
		title = name;
	}

	public void setSelect(String select) {
		this.select = select;
	}

	class ViewHolder {
		TextView titleTv;
		TextView cityNameTv;
		ImageView selectIv;
	}
}
