/*
 * Lists each SportInfo with a caption and one check-box line per level; a level's box is checked
 * when its display flag is 1. Ticking a level that is not displayed posts a setsportlevelshow
 * request with the user's session ID and the level's splid. On success, MyCallBack sets display to
 * 0 on every level of that sport and 1 on the ticked one, checks its box and calls
 * notifyDataSetChanged so every row rebinds from the flags. Rows are cached in a ViewHodler
 * holding per-level view arrays.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.SportInfo;
import com.lorretro.app.bean.Sportlevelinfos;
import com.lorretro.app.httpmanager.NetworkService;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SportInfoAdapters extends BaseAdapter {

	/**
	 * Holds the sport's level list, the ticked level, its box and the adapter so the reply can
	 * update them once the request completes. A failure only reaches the superclass, so the flags
	 * stay unchanged.
	 */
	public class MyCallBack extends AjaxCallBack<String> {
		List<Sportlevelinfos> sfo;
		Sportlevelinfos sf;
		CheckBox ch;
		SportInfoAdapters sfadapter;

		public MyCallBack(SportInfoAdapters sfadapter,
				List<Sportlevelinfos> sfo, Sportlevelinfos sf, CheckBox ch) {
			this.sfadapter = sfadapter;
			this.sfo = sfo;
			this.sf = sf;
			this.ch = ch;
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Clearing every level first leaves the ticked level as the only one in this list with
			// display 1.
			for (int i = 0; i < sfo.size(); i++) {
				sfo.get(i).setDisplay(0);
			}
			sf.setDisplay(1);
			ch.setChecked(true);
			sfadapter.notifyDataSetChanged();
		}

	}

	class MyOnclick implements OnClickListener {

		List<Sportlevelinfos> sfo;
		Sportlevelinfos sf;
		CheckBox ch;
		SportInfoAdapters sfadapter;

		public MyOnclick(SportInfoAdapters sfadapter,
				List<Sportlevelinfos> sfo, Sportlevelinfos sf, CheckBox ch) {
			this.sfadapter = sfadapter;
			this.sfo = sfo;
			this.sf = sf;
			this.ch = ch;
		}

		@Override
		public void onClick(View arg0) {
			// A level that is already displayed sends no request.
			int index = sf.getDisplay();
			if (index == 1) {

			} else {
				AjaxParams ajaxParams = new AjaxParams();
				// The session comes from the application's current user entity, so this path needs
				// one to be present.
				ajaxParams.put("sessionid", DGApplication.getInstance()
						.getUserEntity().getSessionId());
				ajaxParams.put("splid", sf.getSplid() + "");
				mService.postNetwor(mService.getUrl("setsportlevelshow"),
						ajaxParams, new MyCallBack(sfadapter, sfo, sf, ch));
			}
		}

	}

	public LayoutInflater layoutInflater;
	public Context context;
	public List<SportInfo> listinfo;
	private NetworkService mService;

	/** <b>构造函数</b><br> **/

	public SportInfoAdapters(Context context, List<SportInfo> listinfo) {
		this.context = context;
		this.listinfo = listinfo;
		layoutInflater = LayoutInflater.from(context);
		mService = NetworkService.getNetworkService(context);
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
		ViewHodler vh;
		SportInfo sf = listinfo.get(position);
		final List<Sportlevelinfos> sportlevelinfos = sf.getSpleveinfo();

		// A recycled view is reused only when its box count matches this sport's level count.
		// Otherwise a new row is built; for example, a view made for three levels is not reused
		// for a sport with two.
		if (convertView == null || ((ViewHodler) convertView.getTag()).ch.length != sportlevelinfos.size()) {
			vh = new ViewHodler();
			convertView = layoutInflater.inflate(R.layout.spinfo_item, null);

			vh.tv = (TextView) convertView.findViewById(R.id.xingqu);
			LinearLayout Linear = (LinearLayout) convertView.findViewById(R.id.info_l1);
			// These arrays are sized from the levels of the item that first creates this view, and
			// later binds index them by the bound item's levels, so a recycled view is only reused
			// for an item with as many levels.
			vh.imgs = new ImageView[sportlevelinfos.size()];
			vh.levelname = new TextView[sportlevelinfos.size()];
			vh.ch = new CheckBox[sportlevelinfos.size()];
			for (int i = 0; i < sportlevelinfos.size(); i++) {
				LinearLayout l = new LinearLayout(context);
				l.setGravity(Gravity.FILL_HORIZONTAL);
				l.setGravity(Gravity.CENTER_VERTICAL);
				ImageView lv = new ImageView(context);
				lv.setImageResource(R.drawable.to_our_lovers_small);
				l.addView(lv, 40, 40);
				vh.imgs[i] = lv;
				TextView textview = new TextView(context);
				textview.setGravity(Gravity.LEFT);
				textview.setTextSize(18);
				textview.setTextColor(context.getResources().getColor(
						R.color.gray));
				vh.levelname[i] = textview;
				// Names get a fixed 300-pixel width after the 40-pixel icon, so each box starts at
				// the same offset.
				l.addView(textview, new RelativeLayout.LayoutParams(300,
						RelativeLayout.LayoutParams.WRAP_CONTENT));

				CheckBox rb = new CheckBox(context);
				rb.setGravity(Gravity.RIGHT);
				vh.ch[i] = rb;
				l.addView(rb, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				Linear.addView(l);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}
		vh.tv.setText("在" + sf.getSportname() + "地图显示等级图标");// 兴趣
		// Text, box state and a new listener are set for every level, so a reused view shows only
		// this sport's data and its clicks act on this sport's levels.
		for (int i = 0; i < sportlevelinfos.size(); i++) {
			Sportlevelinfos sfo = sportlevelinfos.get(i);
			vh.levelname[i].setText(sfo.getSportlevelname());
			int ischex = sfo.getDisplay();
			if (ischex == 1) {
				vh.ch[i].setChecked(true);
			} else {
				vh.ch[i].setChecked(false);
			}
			vh.ch[i].setOnClickListener(new MyOnclick(this, sportlevelinfos,
					sfo, vh.ch[i]));

		}
		return convertView;
	}

	static class ViewHodler {
		CheckBox[] ch;
		TextView tv;
		TextView[] levelname;
		ImageView[] imgs;
	}

}
