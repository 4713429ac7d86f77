/*
 * Binds ActivityEntity rows into list items using two layouts: a plain item and a header item
 * whose buttons open pop-up dialogs and a search screen. getItemViewType picks the layout from the
 * entity's order and the headerRows flag. getView inflates a new view or reuses a recycled one,
 * caching its child views in an ActivityItem tag. It then fills in the name, times, location,
 * enrolment count, first picture, enrolment status and distance for that position, plus the header
 * button texts.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.ActivityEntity;
import com.lorretro.app.dialog.ActivityDialog;
import com.lorretro.app.dialog.TimeActivityDialog;
import com.lorretro.app.ui.SearchActivity;
import com.lorretro.app.utils.Constant;
import com.lorretro.app.utils.StringUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ActivityAdapter extends AbsBaseAdapter<ActivityEntity> {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADERITEM = 1;
	private Context context;
	private ActivityItem activity;
	/**
	 * Separate from the base-class field of the same name. The constructors call super(context),
	 * so the base field stays null and the header dialogs receive this one instead; it is null
	 * when the one-argument constructor is used.
	 */
	private Handler mUIHandler;

	public ActivityAdapter(Context context, Handler mUIHandler) {
		super(context);
		this.context = context;
		this.mUIHandler = mUIHandler;
	}

	public ActivityAdapter(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * With headerRows cleared, every row is a plain item. Otherwise order == 1 marks a header row. Returned
	 * values must stay below getViewTypeCount().
	 */
	@Override
	public int getItemViewType(int position) {
		if (!headerRows) {
			return TYPE_ITEM;
		}
		if (mData.get(position).getOrder() == 1)
			return TYPE_HEADERITEM;
		else
			return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts, matching TYPE_ITEM (0) and TYPE_HEADERITEM (1), so ListView only hands back
		// a convertView that was inflated for the same type.
		return 2;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ActivityItem item = null;
		int type = getItemViewType(position);
		// A view is inflated only when there is nothing to recycle. Listeners are attached once,
		// here, so a reused header keeps the handlers it was given when it was inflated.
		if (convertView == null) {
			item = new ActivityItem();
			switch (type) {
			case TYPE_ITEM:
				convertView = listContainer.inflate(
						R.layout.activity_listview_item, null);
				break;
			case TYPE_HEADERITEM:
				convertView = listContainer.inflate(
						R.layout.activity_listview_headeritem, null);
				item.activity_listview_headeritem_dialog = (Button) convertView
						.findViewById(R.id.activity_listview_headeritem_dialog);
				final ActivityItem item1 = item;
					item1.activity_listview_headeritem_dialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							// Each click builds a new dialog, passes it this adapter's handler and
							// anchors it to the pressed button.
							ActivityDialog mDialog = new ActivityDialog(mContext, mUIHandler);
							mDialog.showPopupWindow(item1.activity_listview_headeritem_dialog);
					}
				});
				item.activity_listview_headeritem_dialog_time = (Button) convertView
						.findViewById(R.id.activity_listview_headeritem_dialog_time);
					item1.activity_listview_headeritem_dialog_time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TimeActivityDialog mDialog = new TimeActivityDialog(mContext, mUIHandler);
						mDialog.showPopupWindow(item1.activity_listview_headeritem_dialog_time);
					}
				});
				convertView.findViewById(R.id.activity_listview_headeritem_search).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Serializes the whole current entity list to JSON and sends it with a
						// fixed MainAction label, so the search screen gets the data from the
						// intent.
						Intent intent = new Intent(mContext,
								SearchActivity.class);
						Gson gson = new Gson();
						ArrayList<ActivityEntity> lista = (ArrayList<ActivityEntity>) mData
								.getEntityList();
						String s = gson.toJson(lista);
						intent.putExtra("MainAction", "活动");
						intent.putExtra("data", s);
						mContext.startActivity(intent);
					}
				});

				break;
			}
			// Both layouts look up these common fields; on plain rows the two header button fields
			// stay null.
			item.imageView = (ImageView) convertView
					.findViewById(R.id.activity_image);
			item.all_persion = (TextView) convertView
					.findViewById(R.id.activity_all_persion);
			item.end_time = (TextView) convertView
					.findViewById(R.id.activity_remaining_time);
			item.enroll = (TextView) convertView
					.findViewById(R.id.activity_enroll);
			item.location = (TextView) convertView
					.findViewById(R.id.activity_location);
			item.name = (TextView) convertView.findViewById(R.id.activity_name);
			item.start_time = (TextView) convertView
					.findViewById(R.id.activity_start_time);
			item.bottomLayout = (LinearLayout) convertView
					.findViewById(R.id.activity_item_bottom_layout);
			item.distance = (TextView) convertView.findViewById(R.id.activity_distance);
			convertView.setTag(item);
		} else {
			item = (ActivityItem) convertView.getTag();
		}
		this.activity = item;
		// 设置name
		ActivityEntity hl = mData.get(position);
		String name = " " + hl.getName();
		item.name.setText(name);
		item.name.setTag(hl);
		// 设置时间
		item.start_time.setText(StringUtils.getStringByResouce(context,
				R.string.start_xx_time, hl.getStartTime()));
		item.end_time.setText(StringUtils.getStringByResouce(context,
				R.string.end_xx_time, hl.getLastTime()));
		// 设置地点
		item.location.setText("集合地点：" + hl.getLocation());
		// 设置报名多少人
		item.all_persion.setText(StringUtils.getStringByResouce(context,
				R.string.xx_enroll, hl.getPersonNum()));
		// 图片

		 if(hl.getUpPicturesGroup().length>0){
			 // Only the first picture is loaded, its path appended to the fixed server base
			 // address; an entity with no pictures skips loading.
			 ImageLoader.getInstance().displayImage(
			 "https://api.app.example/boss-api" + hl.getUpPicturesGroup()[0],
			 item.imageView, Constant.options);
		 }


		// 是否报名 设置报名状态
		if (hl.getIfIEnter() ==-1 ) {
			// Statuses -1, 0, 1 and 2 each map to one label. Any other value sets none, so a
			// recycled view keeps the label from the row it showed before.
			item.enroll.setText("未报名");
		}
		if (hl.getIfIEnter() == 0) {
			item.enroll.setText("未审核");
		}
		if (hl.getIfIEnter() == 1) {
			item.enroll.setText("通过");
		}
		if (hl.getIfIEnter() == 2) {
			item.enroll.setText("拒绝");
		}
		// Distances of 1000 or more are divided by 1000 and shown with the larger unit suffix;
		// smaller values, such as 850, are shown as they are with the metre suffix.
		if (hl.getDistance() >= 1000) {
			item.distance.setText(new StringBuilder(String.valueOf(hl.getDistance()/1000)).append("千米").toString());
		} else {
			item.distance.setText(new StringBuilder(String.valueOf(hl.getDistance())).append("米").toString());
		}

		// Only header rows have these buttons, so plain rows skip this step. The buttons show
		// whatever setScreen and setOrder last stored.
		if (item.activity_listview_headeritem_dialog != null) {
			item.activity_listview_headeritem_dialog
					.setText(this.name);
		}
		if (item.activity_listview_headeritem_dialog_time != null) {
			item.activity_listview_headeritem_dialog_time
					.setText(this.order);
		}
		return convertView;
	}

	public static class ActivityItem extends AbsItem {
		public Button activity_listview_headeritem_dialog;
		public Button activity_listview_headeritem_dialog_time;
		public LinearLayout bottomLayout;
		public TextView start_time;
		public TextView end_time;
		public TextView enroll;
		public TextView all_persion;
		public TextView location;
		public TextView distance;
	}

}
