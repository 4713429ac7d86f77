/*
 * Shows a date-time picker of five wheels below an EditText, with the wheels starting at the
 * current time. On confirm, it writes the selection into that EditText as "year-month-day
 * hour:minute:00" and dismisses. Wheel indexes are offsets from each range's start, so reading and
 * writing both add or subtract that start.
 */
package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorretro.app.R;
import com.lorretro.app.adapter.NumericWheelAdapter;
import com.lorretro.app.view.WheelView;

import java.util.Calendar;

public class TimeDialog {
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	private PopupWindow mPopupWindow = null;
	
	private EditText mEditText;
	
	public TimeDialog(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * The EditText must be stored before the popup is built, because the confirm handler writes
	 * into mEditText.
	 */
	public void showPopupWindow(EditText parent) {
		mEditText = parent;
		mPopupWindow = createPopupWindow();
		mPopupWindow.showAtLocation(parent, Gravity.TOP, 0, 0); 
	}

	private PopupWindow createPopupWindow() {
		
		View view = mInflater.inflate(R.layout.time_layout, null);
	
		final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		
		final WheelView year = (WheelView) view.findViewById(R.id.year);
		final WheelView month = (WheelView) view.findViewById(R.id.month);
		final WheelView day = (WheelView) view.findViewById(R.id.day);
		final WheelView hours = (WheelView) view.findViewById(R.id.hour);
		final WheelView mins = (WheelView) view.findViewById(R.id.mins);
		
		// Index 0 is 2014, so the current year becomes index year - 2014. A device year before
		// 2014 would give a negative index.
		year.setAdapter(new NumericWheelAdapter(2014, 3000));
		month.setAdapter(new NumericWheelAdapter(1, 12));
		// The day wheel always offers 1 to 31, whatever month is selected.
		day.setAdapter(new NumericWheelAdapter(1, 31));
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setCyclic(true);// 可循环滚动
		
		Calendar c = Calendar.getInstance();
		int curHours = c.get(Calendar.HOUR_OF_DAY);
		int curMinutes = c.get(Calendar.MINUTE);
		// Calendar.MONTH is zero-based, which matches this wheel's index 0 for month 1.
		int curMonths = c.get(Calendar.MONTH);
		// The day wheel starts at 1, so day 5 becomes index 4.
		int curDays = c.get(Calendar.DAY_OF_MONTH)-1;
		
		year.setCurrentItem(c.get(Calendar.YEAR) - 2014);//year
		month.setCurrentItem(curMonths);//当前month
		day.setCurrentItem(curDays);//day
		hours.setCurrentItem(curHours);//小时
		mins.setCurrentItem(curMinutes);//分钟
		
		Button btn = (Button) view.findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each index is turned back into a value by adding its range start. For example,
				// year 2, month 0, day 4, hour 9 and minute 5 give "2016-1-5 9:5:00". Minutes are
				// appended without the "%02d" padding the wheel displays.
				mEditText.setText(new StringBuilder().append(year.getCurrentItem()+2014).append("-").
						append(month.getCurrentItem()+1).append("-").
						append(day.getCurrentItem()+1).append(" ").
						append(hours.getCurrentItem()).append(":").
						append(mins.getCurrentItem()).append(":00").toString());
				mPopupWindow.dismiss();
			}
		});
		return mPopupWindow;
	}
	
}
