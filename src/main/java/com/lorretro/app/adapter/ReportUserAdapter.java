/*
 * Shows a checklist of ReportUserEntity rows, each with a check box and an edit field, and keeps
 * an external select-all check box in step with them. Each bind copies the entry's flag and text
 * into the row and attaches a fresh MyOnClick for that entry. That listener flips the entry's flag
 * and then rescans the whole list to decide the select-all state.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorretro.app.R;
import com.lorretro.app.bean.ReportUserEntity;

import java.util.List;

public class ReportUserAdapter extends BaseAdapter {
	List<ReportUserEntity> list;
	private Context context;
	LayoutInflater layoutInflater;
	CheckBox quanxuan;

	@Override
	public int getCount() {

		return list.size();
	}

	public ReportUserAdapter(List<ReportUserEntity> list2, Context context,
			CheckBox quanxuan) {
		this.list = list2;
		this.context = context;
		this.quanxuan = quanxuan;
		layoutInflater = LayoutInflater.from(context);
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
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.report_user_item, null);
			vh.cb = (CheckBox) convertView.findViewById(R.id.report_cb);
			vh.edtext = (EditText) convertView.findViewById(R.id.ed_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ReportUserEntity reportUserEntity = list.get(position);

		// The box is set from the entity on every bind because a recycled row still shows the
		// previous entry's state.
		if (reportUserEntity.getIschex()) {
			vh.cb.setChecked(true);
		} else
			vh.cb.setChecked(false);

		vh.edtext.setText(reportUserEntity.getText());
		// A new listener per bind ties the click to this position's entry. Blocking descendant
		// focus afterwards keeps the check box and edit field from taking focus away from the row.
		vh.cb.setOnClickListener(new MyOnClick(reportUserEntity, quanxuan));
		((ViewGroup) convertView)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return convertView;
	}

	static class ViewHolder {
		CheckBox cb;

		EditText edtext;
	}

	class MyOnClick implements OnClickListener {
		public ReportUserEntity reportUserEntity;
		public CheckBox cb;

		public MyOnClick(ReportUserEntity reportUserEntity,
				CheckBox quanxuan) {
			this.reportUserEntity = reportUserEntity;
			this.cb = quanxuan;
		}

		@Override
		public void onClick(View arg0) {
			// Unchecking: the entry is cleared before the scan, so the scan always finds an
			// unchecked entry and select-all is always cleared.
			if (reportUserEntity.getIschex()) {
				reportUserEntity.setIschex(false);
				boolean b = true;
				for (int i = 0; i < list.size(); i++) {
					if (!list.get(i).getIschex()) {
						b = false;
					}
				}
				if (!b) {
					cb.setChecked(false);
				}
			} else {
				// Checking: select-all is ticked only when the scan finds every entry checked, for
				// example on checking the last of three unchecked entries.
				reportUserEntity.setIschex(true);
				boolean b = true;
				for (int i = 0; i < list.size(); i++) {
					if (!list.get(i).getIschex()) {
						b = false;
					}
				}
				if (b) {
					cb.setChecked(true);
				}
			}
		}

	}
}
