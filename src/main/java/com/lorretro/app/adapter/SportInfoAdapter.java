/*
 * Shows each SportInfo as a row carrying its sport name and one line per level from
 * getSpleveinfo(). The level lines are appended to the freshly inflated row's info_l1 container,
 * so they never pile up from an earlier bind and recycled views are ignored.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.SportInfo;
import com.lorretro.app.bean.Sportlevelinfos;

import java.util.List;

public class SportInfoAdapter extends BaseAdapter {
	public LayoutInflater layoutInflater;
	public Context context;
	public List<SportInfo> listinfo;

	public SportInfoAdapter(Context context, List<SportInfo> listinfo) {
		this.context = context;
		this.listinfo = listinfo;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listinfo.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listinfo.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SportInfo sf = listinfo.get(position);
		List<Sportlevelinfos> spleveinfo = sf.getSpleveinfo();

		// Always inflates a fresh row; the level rows are built dynamically
		View view = layoutInflater.inflate(R.layout.spinfo_item, null);

		TextView tv = (TextView) view.findViewById(R.id.xingqu);
		tv.setText(sf.getSportname());// 兴趣

		LinearLayout Linear = (LinearLayout) view.findViewById(R.id.info_l1);

		// Each level line is a horizontal LinearLayout with a 40-by-40 pixel icon followed by the
		// level name in grey 18sp text. An empty level list leaves the container empty, with only
		// the sport name shown.
		for (int i = 0; i < spleveinfo.size(); i++) {
			LinearLayout l = new LinearLayout(context);
			l.setGravity(Gravity.CENTER_VERTICAL);
			ImageView lv = new ImageView(context);
			lv.setImageResource(R.drawable.to_our_lovers_small);
			l.addView(lv, 40, 40);

			TextView textview = new TextView(context);
			textview.setGravity(Gravity.LEFT);
			textview.setTextSize(18);
			textview.setTextColor(context.getResources().getColor(R.color.gray));
			textview.setText(spleveinfo.get(i).getSportlevelname());
			l.addView(textview, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			// Lines fill the container's width and wrap their height, so they stack one per level.
			Linear.addView(l, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		return view;

	}

	static class ViewHodler {
	}

}
