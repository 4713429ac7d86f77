/*
 * Renders users who applied to the item identified by acid, each row showing an avatar, a sex and
 * age badge, name, distance and an approval status. When ifICreate is 1, every row uses the
 * alternate layout with join info. In that mode, rows still pending get consent and reject buttons
 * that open popup dialogs carrying the user's uid, acid and mUIHandler. In the other mode, rows
 * show signature and points instead.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.dialog.ApprovalConsentDialog;
import com.lorretro.app.dialog.ApprovalRejectDialog;
import com.lorretro.app.utils.Constant;
import com.lorretro.app.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ApprovalAdapter extends AbsBaseAdapter<UserEntity> {

	@SuppressWarnings("unused")
	private Context context;
	/**
	 * Holds the holder of the most recent getView call and is reassigned on every call. For this
	 * reason, click listeners capture a local copy instead of reading this field.
	 */
	private ApprovalItem activity;

	/**
	 * The view type depends only on ifICreate, so every position in one adapter gets the same
	 * type.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_ICREATE_ITEM = 1;

	public ApprovalAdapter(Context context, Handler mUIHandler, int acid,
			int ifICreate) {
		super(context);
		this.mUIHandler = mUIHandler;
		this.context = context;
		this.acid = acid;
		this.ifICreate = ifICreate;
	}

	public ApprovalAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getItemViewType(int position) {
		return ifICreate != 1 ? TYPE_ITEM : TYPE_ICREATE_ITEM;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		// Each layout looks up its own extra views in the switch. The shared views are looked up
		// after it, so both layouts must define those ids.
		if (convertView == null) {
			activity = new ApprovalItem();
			switch (type) {
			case TYPE_ITEM:
				convertView = listContainer.inflate(
						R.layout.approval_listview_item, null);
				activity.grade = (TextView) convertView
						.findViewById(R.id.nearby_grade);

				activity.signature = (TextView) convertView
						.findViewById(R.id.nearby_signature);

				activity.integral = (TextView) convertView
						.findViewById(R.id.nearby_integral);
				break;
			case TYPE_ICREATE_ITEM:
				convertView = listContainer.inflate(
						R.layout.approval_listview_view, null);
				activity.join_user_info = (TextView) convertView
						.findViewById(R.id.join_user_info);
				break;
			}

			activity.dis = (TextView) convertView
					.findViewById(R.id.place_distance_textview);
			activity.mConsent = (RelativeLayout) convertView
					.findViewById(R.id.approval_item_consent);
			activity.mReject = (RelativeLayout) convertView
					.findViewById(R.id.approval_item_reject);
			activity.status = (TextView) convertView
					.findViewById(R.id.approval_status);
			activity.mStatus = (RelativeLayout) convertView
					.findViewById(R.id.approval_item_status);

			activity.imageView = (ImageView) convertView
					.findViewById(R.id.nearby_userface);
			activity.sexAgeBg = convertView.findViewById(R.id.nearby_sex_bg);
			activity.name = (TextView) convertView
					.findViewById(R.id.nearby_name);
			activity.sex = (ImageView) convertView
					.findViewById(R.id.nearby_sex);
			activity.age = (TextView) convertView.findViewById(R.id.nearby_age);
			convertView.setTag(activity);
		} else {
			activity = (ApprovalItem) convertView.getTag();
		}

		final UserEntity entity = mData.get(position);
		// Sex 0 gets the female icon and red badge, and any other value gets the male icon and
		// blue badge.
		if (entity.getSex() == 0) {
			activity.sex.setImageResource(R.drawable.female);
			activity.sexAgeBg.setBackgroundResource(R.drawable.red_round_bg);
		} else {
			activity.sexAgeBg.setBackgroundResource(R.drawable.blue_round_bg);
			activity.sex.setImageResource(R.drawable.male);
		}

		activity.age.setText(StringUtils.getAge(Long.valueOf(entity.getBirthday())));
		activity.name.setText(entity.getNick());
		// The username is stored as the name view's tag, separate from the nickname shown as text.
		activity.name.setTag(entity.getName());
		// A distance of -1 shows the offline label. From 1000 up, the value is divided by 1000 and
		// given the kilometre unit, and below 1000 it is shown in metres.
		if (entity.getDistance() == -1) {
			activity.dis.setText("不在线");
		} else if (entity.getDistance() >= 1000) {
			activity.dis.setText(entity.getDistance() / 1000 + "千米");
		} else {
			activity.dis.setText(entity.getDistance() + "米");
		}

		final String picsrc = "https://api.example/boss-api" + entity.getPicsrc();
		ImageLoader.getInstance().displayImage(picsrc, activity.imageView,
				Constant.options);

		// 设置审核通过状态
		int joinUserStatus = entity.getJoinUserStatus();
		// 0 is shown as pending, 1 as passed and 2 as rejected. Any other value keeps the text of
		// the recycled row.
		switch (joinUserStatus) {
		case 0:
			activity.status.setText("未审核");
			break;
		case 1:
			activity.status.setText("通过");
			break;
		case 2:
			activity.status.setText("拒绝");
			break;
		}

		// 是否显示通过和拒绝状态
		activity.mConsent.setVisibility(View.GONE);
		activity.mReject.setVisibility(View.GONE);
		activity.mStatus.setVisibility(View.VISIBLE);
		if (ifICreate == 1 && joinUserStatus == 0) {
			activity.mStatus.setVisibility(View.GONE);
			activity.mConsent.setVisibility(View.VISIBLE);
			activity.mReject.setVisibility(View.VISIBLE);

			// The final copy keeps each listener tied to this row's buttons, even after activity
			// is reassigned for other rows.
			final ApprovalItem item = activity;

			activity.mConsent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog gets this entry's uid and the adapter's acid and handler, and it
					// pops up anchored on the tapped consent button.
					ApprovalConsentDialog mDialog = new ApprovalConsentDialog(
							mContext, mUIHandler, entity.getUid(), acid);
					mDialog.showPopupWindow(item.mConsent);
				}
			});
			activity.mReject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ApprovalRejectDialog mDialog = new ApprovalRejectDialog(
							mContext, mUIHandler, entity.getUid(), acid);
					mDialog.showPopupWindow(item.mReject);
				}
			});
		}
		// Fills only the views that exist in this row's layout: signature and points for
		// TYPE_ITEM, and join info for the creator layout.
		switch (type) {
		case TYPE_ITEM:

			activity.signature.setText(StringUtils.getStringByResouce(context,
					R.string.signature_xx, entity.getSignature()));

			activity.integral.setText(StringUtils.getStringByResouce(mContext,
					R.string.integral_xx, entity.getPoint() + ""));
			break;
		case TYPE_ICREATE_ITEM:
			activity.join_user_info.setText(entity.getJoinUserInfo());
			break;
		}
		return convertView;
	}

	/**
	 * Extends AbsItem, which supplies the name and imageView fields used in getView.
	 */
	public static class ApprovalItem extends AbsBaseAdapter.AbsItem {
		public TextView dis, age;
		public TextView integral, grade, status;
		public View sexAgeBg;
		public ImageView sex;
		public TextView signature, join_user_info;
		private RelativeLayout mConsent, mReject, mStatus;
	}

}
