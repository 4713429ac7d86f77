/*
 * Lists names from one of three lists, chosen once by the type passed to the constructor: 0 uses
 * list1, 1 uses list2 and 2 uses list3. Callers fill the lists through the setters. getCount,
 * getItem and getView all read the list for that type, and getView shows each entry's name in
 * textView1 of a newly inflated xing_qu_item row.
 */
package com.lorretro.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.subCategory;
import com.lorretro.app.bean.subcatlevels;
import com.lorretro.app.bean.userPreferedSports;

import java.util.List;

public class MyXingQuAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<userPreferedSports> list1;
	private List<subCategory> list2;
	private List<subcatlevels> list3;
	/**
	 * Selects which list is used; with any value other than 0, 1 or 2, the count is 0.
	 */
	private int type;

	public MyXingQuAdapter(LayoutInflater layoutInflater, int type) {
		this.layoutInflater = layoutInflater;
		this.type = type;
	}

	public List<userPreferedSports> getList1() {
		return list1;
	}

	public void setList1(List<userPreferedSports> list1) {
		this.list1 = list1;
	}

	public List<subCategory> getList2() {
		return list2;
	}

	public void setList2(List<subCategory> list2) {
		this.list2 = list2;
	}

	public List<subcatlevels> getList3() {
		return list3;
	}

	public void setList3(List<subcatlevels> list3) {
		this.list3 = list3;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before the setters are
		// called.
		int count = 0;
		if (type == 0) {
			if (list1 != null) {
				count = list1.size();
			}
		} else if (type == 1) {
			if (list2 != null) {
				count = list2.size();
			}
		} else if (type == 2) {
			if (list3 != null) {
				count = list3.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// For a type outside 0 to 2, this returns a boxed Integer 0 rather than an entity.
		return (type == 0) ? list1.get(position) : (type == 1) ? list2.get(position) : (type == 2) ? list3
				.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every position; convertView is not reused.
		convertView = layoutInflater.inflate(R.layout.xing_qu_item, null);
		TextView tvname = (TextView) convertView.findViewById(R.id.textView1);
		String text;
		if (type == 0) {
			userPreferedSports entity = list1.get(position);
			text = entity.getCategoryname();
			tvname.setText(text);
		} else if (type == 1) {
			subCategory entity = list2.get(position);
			text = entity.getCategoryname();
			tvname.setText(text);
		} else if (type == 2) {
			subcatlevels entity = list3.get(position);
			// subcatlevels entries supply their text through getName, whereas the other two lists
			// use getCategoryname.
			text = entity.getName();
			tvname.setText(text);
			if (list3.size() == 0) {
				tvname.setText("");
			}
		}
		return convertView;
	}

}
