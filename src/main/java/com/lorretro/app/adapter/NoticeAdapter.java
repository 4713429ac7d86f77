/*
 * Lists Notice entries as rows with an icon, title, content and an action button whose label and
 * behaviour depend on the notice type. For type 0, the icon opens the sender's friend detail
 * screen. For types 1 and 2, the button is handed to the listener given through setListener, and
 * the Notice is stored as the button's tag so that listener can tell which row was tapped. getView
 * attaches whatever mListener holds at bind time, so call setListener before the rows are shown.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.Notice;
import com.lorretro.app.ui.FriendDetailActivity;
import com.lorretro.app.view.CircularImage;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class NoticeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<Notice> inviteNotices;

	private FinalBitmap fb;
	private View.OnClickListener mListener;

	public NoticeAdapter(Context context, List<Notice> inviteUsers) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		inviteNotices = inviteUsers;
		fb = FinalBitmap.create(context);
	}

	/**
	 * Replaces the list reference only; the list redraws after notifyDataSetChanged is called.
	 */
	public void setNoticeList(List<Notice> inviteUsers) {
		this.inviteNotices = inviteUsers;
	}

	public void setListener(View.OnClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView expect a list to be set.
		return inviteNotices == null ? 0 : inviteNotices.size();
	}

	@Override
	public Object getItem(int position) {
		return inviteNotices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Notice notice = inviteNotices.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.system_msg_item, null);
			holder = new ViewHolder();
			holder.newTitle = (TextView) convertView.findViewById(R.id.new_title);
			holder.itemIcon = (CircularImage) convertView.findViewById(R.id.new_icon);
			holder.newContent = (TextView) convertView.findViewById(R.id.new_content);
			holder.newDate = (TextView) convertView.findViewById(R.id.new_date);
			holder.status = (Button) convertView.findViewById(R.id.new_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each type sets only its own listener, so a recycled row drops the other type's first.
		holder.itemIcon.setOnClickListener(null);
		holder.status.setOnClickListener(null);
		switch (notice.getType()) {
		// Type 0 is already followed, so only the icon is clickable and the button just shows its
		// label.
		case 0:
			holder.itemIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, FriendDetailActivity.class);
					intent.putExtra("position", "near");
					intent.putExtra("name", notice.getFindId());
					context.startActivity(intent);
				}
			});
			holder.status.setText("已关注");
			break;
		case 1:
			holder.status.setText("关注TA");
			holder.status.setTag(notice);
			holder.status.setOnClickListener(mListener);
			break;
		case 2:
			holder.status.setText("点击进入");
			holder.status.setTag(notice);
			holder.status.setOnClickListener(mListener);
			break;

		default:
			break;
		}
		fb.display(holder.itemIcon, "https://api.example/boss-api" + notice.getPicsrc());
		holder.newContent.setText(notice.getContent());
		holder.newTitle.setText(notice.getName());
		holder.newDate.setText("");
		holder.newContent.setTag(notice);
		return convertView;
	}

	private class ViewHolder {
		public TextView newTitle;
		public CircularImage itemIcon;
		public TextView newContent;
		public TextView newDate;
		public Button status;
	}

}
