/*
 * Binds UserEntity items into rows of the friend list layout and reuses recycled views through a
 * FriendItem tag that caches the child views. For each position it works out an age from the
 * birthday and picks the gender icon and background. It then shows the points, a shortened
 * nickname and the signature, hides the distance text and loads the avatar.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.utils.StringUtils;

import java.util.Date;

import net.tsz.afinal.FinalBitmap;

public class AddFriendAdapter extends AbsBaseAdapter<UserEntity> {
	private Context context;
	private FinalBitmap fb;

	/**
	 * Creates its own FinalBitmap for avatars, separate from the base class's bp.
	 */
	public AddFriendAdapter(Context context) {
		super(context);
		this.context = context;
		fb = FinalBitmap.create(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendItem item = null;
		if (convertView == null) {
			item = new FriendItem();
			convertView = this.listContainer.inflate(
					R.layout.friend_listview_item, null);
			item.age = ((TextView) convertView.findViewById(R.id.nearby_age));
			item.place_distance_textview = ((TextView) convertView.findViewById(R.id.place_distance_textview));
			item.grade = ((TextView) convertView.findViewById(R.id.nearby_grade));
			item.name = ((TextView) convertView.findViewById(R.id.nearby_name));
			item.sex = ((ImageView) convertView.findViewById(R.id.nearby_sex));
			item.sexAgeBg = convertView.findViewById(R.id.nearby_sex_bg);
			item.signature = ((TextView) convertView
					.findViewById(R.id.nearby_signature));
			item.imageView = ((ImageView) convertView
					.findViewById(R.id.nearby_userface));
			item.nearby_integralk = (TextView) convertView
					.findViewById(R.id.nearby_integral);
			convertView.setTag(item);
		} else {
			item = (FriendItem) convertView.getTag();
		}
		// 设置内容
		UserEntity hl = mData.get(position);
		// Age is whole years: elapsed seconds divided by 31,536,000 (365 days), truncated, with
		// leap days ignored. A user born 7,300 days ago gets 20, and a birthday of 0 or less shows
		// 17.
		long birththday = hl.getBirthday();
		if (birththday > 0) {
			Date birthday = new Date(birththday);
			Date date1 = new Date(System.currentTimeMillis());
			Long spi = (date1.getTime() - birthday.getTime()) / 1000;
			Long age = spi / (60 * 60 * 24 * 365);
			item.age.setText(age + "");
		} else {
			item.age.setText(17 + "");
		}
		// Only sex == 1 gets the female icon and red background; every other value gets the male
		// icon and blue background.
		if (hl.getSex() == 1) {
			item.sex.setImageResource(R.drawable.female);
			item.sexAgeBg.setBackgroundResource(R.drawable.red_round_bg);
		} else {
			item.sexAgeBg.setBackgroundResource(R.drawable.blue_round_bg);
			item.sex.setImageResource(R.drawable.male);
		}
		item.nearby_integralk.setText("疯兔豆：" + hl.getPoint());
		// This list always hides the distance text.
		item.place_distance_textview.setVisibility(View.GONE);
		// Nicknames over 10 characters are cut to the first 10 plus three dots, so a 12-character
		// name shows its first 10 characters followed by "...".
		if (hl.getNick().length() > 10) {
			item.name.setText(hl.getNick().substring(0, 10) + "...");
		} else {
			item.name.setText(hl.getNick());
		}
		item.signature.setText(StringUtils.getStringByResouce(context,
				R.string.signature_xx, hl.getSignature()));
		// The avatar path is appended to the fixed server base address.
		fb.display(item.imageView, "https://api.app.example/boss-api" + hl.getPicsrc());
		return convertView;
	}

	static class FriendItem extends AbsItem {
		public TextView age;
		public TextView grade;
		public TextView signature;
		public View sexAgeBg;
		public ImageView sex;
		public TextView place_distance_textview;
		public TextView nearby_integralk;
		public Button friend_listview_headeritem_dialog_friend;
		public Button friend_listview_headeritem_dialog_category;
	}
}
