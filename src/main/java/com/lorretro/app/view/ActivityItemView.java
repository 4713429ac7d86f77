/*
 * Builds one activity-list row as a FrameLayout. The constructor stores the context, creates a
 * FinalBitmap loader and calls init once. init inflates the row layout, fills its text from the
 * ActivityEntity, starts loading the first picture and adds the row as this view's child. Tapping
 * the row opens ActivityDetailActivity with the entity id under "activityId".
 */
package com.lorretro.app.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.ActivityEntity;
import com.lorretro.app.ui.ActivityDetailActivity;
import com.lorretro.app.utils.StringUtils;

import net.tsz.afinal.FinalBitmap;

/**
 * 活动列表 listview 条目
 *
 */
public class ActivityItemView extends FrameLayout {
	private Context mContext = null;
	private ImageView iconIv = null;
	private TextView nameTv = null;
	private TextView startTimeTv = null;
	private TextView lastTimeTv = null;
	private TextView addressTv = null;
	private TextView containPerson = null;
	private LinearLayout bottomLayout = null;
	private TextView distance = null;

	public FinalBitmap bp = null;

	public ActivityItemView(Context context, final ActivityEntity entity) {
		super(context);
		mContext = context;
		// bp is created before init because init uses it to load the row image. It is public, so
		// code holding the row can reach the same loader.
		bp = FinalBitmap.create(context);
		init(entity);
	}

	private void init(final ActivityEntity entity) {
		// 填充XML布局文件
		View itemView = inflate(mContext, R.layout.activity_listview_item, null);
		// The listener captures the entity passed to the constructor, so each row opens the
		// activity it was built for, keyed by its id.
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ActivityDetailActivity.class);
				intent.putExtra("activityId", entity.getId());
				mContext.startActivity(intent);
			}
		});
		iconIv = (ImageView) itemView.findViewById(R.id.activity_image);
		containPerson = (TextView) itemView.findViewById(R.id.activity_all_persion);
		lastTimeTv = (TextView) itemView.findViewById(R.id.activity_remaining_time);
		addressTv = (TextView) itemView.findViewById(R.id.activity_location);
		nameTv = (TextView) itemView.findViewById(R.id.activity_name);
		startTimeTv = (TextView) itemView.findViewById(R.id.activity_start_time);
		distance = (TextView) itemView.findViewById(R.id.activity_distance);
		bottomLayout = (LinearLayout) itemView.findViewById(R.id.activity_item_bottom_layout);
		// The bottom strip and the remaining-time text are hidden for every row, so no values are
		// written to them.
		bottomLayout.setVisibility(View.GONE);
		lastTimeTv.setVisibility(View.GONE);
		// 设置值
		addressTv.setText("集合地点：" + entity.getLocation());
		nameTv.setText(entity.getName());
		// Distances of 1000 or more are divided by 1000 and shown with the kilometre suffix;
		// smaller ones are shown as metres. For example, 999 gives "999米" and 1000 takes the
		// kilometre branch.
		if (entity.getDistance() >= 1000) {
			distance.setText(entity.getDistance()/1000 + "千米");
		} else {
			distance.setText(entity.getDistance() + "米");
		}
		startTimeTv.setText(StringUtils.getStringByResouce(mContext, R.string.start_xx_time, entity.getStartTime()));
		containPerson.setText(StringUtils.getStringByResouce(mContext, R.string.xx_enroll, entity.getPersonNum()));
		String[] pictures = entity.getUpPicturesGroup();
		// When the entity has no picture group, or an empty one, image loading is skipped and the
		// ImageView keeps its inflated content. Otherwise only the first path is loaded, appended
		// to the fixed server prefix.
		if(pictures!=null&&pictures.length>0){
			bp.display(iconIv, "https://api.example/boss-api"+pictures[0]);
		}
		

		// 加入view
		addView(itemView);
	}

}
