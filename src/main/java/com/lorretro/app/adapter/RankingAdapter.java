/*
 * Feeds a list view with one row per UserEntity from the list given at construction, showing the
 * nickname, an interest-ID line and a score column. The index passed to the constructor picks
 * which figure fills the score column for every row. Row views are inflated once and their child
 * views are cached in a ViewHodelr tag, so recycled rows are only rebound.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.UserEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RankingAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<UserEntity> list;
	private FinalBitmap bp;
	/**
	 * Chooses the score column: 0 shows getPoint() with the 分 suffix, and 1 or 2 show getOnline()
	 * with the 小时 suffix. Any other value sets no score text, so a recycled row keeps whatever the
	 * column showed before.
	 */
	private int index;

	public RankingAdapter(Context context, List<UserEntity> list, int index) {
		this.context = context;
		this.list = list;
		this.index = index;
		layoutInflater = LayoutInflater.from(context);
		bp = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodelr vh;
		// Only a new view needs its children looked up; a recycled one already carries its holder
		// in the tag.
		if (convertView == null) {
			vh = new ViewHodelr();
			convertView = layoutInflater.inflate(R.layout.paixing_item, null);
			vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);// 头像
			vh.nick = (TextView) convertView.findViewById(R.id.nick);// 用户姓名
			vh.nick_img = (ImageView) convertView.findViewById(R.id.nick_img);// 性别
			vh.xingqu_name = (TextView) convertView.findViewById(R.id.xingqu_name);// 兴趣id
			vh.xingqu_img = (ImageView) convertView.findViewById(R.id.xingqu_img);// 项目logo
			vh.tv_qianmg = (TextView) convertView.findViewById(R.id.tv_qianmg);// 排名
			vh.text_jifen = (TextView) convertView.findViewById(R.id.text_jifen);// 分数
			convertView.setTag(vh);
		} else {
			vh = (ViewHodelr) convertView.getTag();
		}
		// Nickname and interest line are set on every bind because a recycled row still shows the
		// previous user's values.
		UserEntity userEntity = list.get(position);
		vh.nick.setText(userEntity.getNick());
		vh.xingqu_name.setText("兴趣ID" + userEntity.getSpcid());
		if (index == 0) {// 积分
			vh.text_jifen.setText(userEntity.getPoint() + "分");
		} else if (index == 1) {

			vh.text_jifen.setText(userEntity.getOnline() + "小时");
		} else if (index == 2) {
			vh.text_jifen.setText(userEntity.getOnline() + "小时");
		}

		return convertView;
	}

	static class ViewHodelr {
		ImageView img_head;// 头像
		TextView nick;// 用户姓名
		ImageView nick_img;// 性别
		TextView xingqu_name;// 兴趣id
		ImageView xingqu_img;// 项目logo
		TextView tv_qianmg;// 排名
		TextView text_jifen;

	}
}
