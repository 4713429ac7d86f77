/*
 * Builds a full-screen PopupWindow holding a ViewPager with one ImageView per path in group,
 * opened at the constructor's position. createPopupWindow starts loading the "_big" variant of
 * every image through FinalBitmap at once, not as pages are reached. Tapping any image dismisses
 * the window. Each showPopupWindow call builds a new window and pager and replaces the stored
 * field.
 */
package com.lorretro.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorretro.app.R;
import com.lorretro.app.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Full-screen popup paging through the images in group, starting at the given index.
 */
public class MyImageDialog {
	private Context context;
	private LayoutInflater mInflater ;
	private PopupWindow mPopupWindow = null;
	private FinalBitmap fb;
	private String[] group;
	private int position;
	/**
	 * position must be a valid index into group; it becomes the pager's first item.
	 */
	public MyImageDialog(Context context,String[] group,int position) {
		mInflater = LayoutInflater.from(context);
		fb = FinalBitmap.create(context);
		this.context = context;
		this.group = group;
		this.position = position;
	}
	
	/**
	 * 创建并显示PopupWindow
	 */
	public void showPopupWindow(View view) {
		mPopupWindow = createPopupWindow();
		// Gravity.TOP with zero offsets places the full-screen window at the top of the window
		// that holds view.
		mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
	}
	/**
	 * 创建PopupWindow
	 */
	@SuppressWarnings("deprecation")
	private PopupWindow createPopupWindow() {
		View mView = mInflater.inflate(R.layout.image_dialogs, null);
		// 创建一个PopupWindow
		// 参数1：contentView 指定PopupWindow的内容
		// 参数2：width 指定PopupWindow的宽度
		// 参数3：height 指定PopupWindow的高度
		PopupWindow mPopupWindow = new PopupWindow(mView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		// 设置PopupWindow的背景
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置PopupWindow是否能响应外部点击事件
		mPopupWindow.setOutsideTouchable(true);
		// 设置PopupWindow是否能响应点击事件
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		ViewPager vp = (ViewPager) mView.findViewById(R.id.myviewpager);
		List<View> pageview =new ArrayList<View>();
		for (int i = 0; i < group.length; i++) {
			String path = group[i];
			ImageView iv = new ImageView(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(params);
			String bigPath = getBigPath(path);
			fb.display(iv, "https://api.example/boss-api"+bigPath);
			pageview.add(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This refers to the local window built in this method, which is the same
					// object that showPopupWindow then stores.
					mPopupWindow.dismiss();
				}
			});
		}
		
		GuidePagerAdapter gui = new GuidePagerAdapter(pageview);
		vp.setAdapter(gui);
		vp.setCurrentItem(position);
		return mPopupWindow;
	}
	/**
	 * Inserts "_big" before the last dot, so "img/a.b.jpg" becomes "img/a.b_big.jpg". path must
	 * contain a dot; otherwise lastIndexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getBigPath(String path) {
		String prefix = path.substring(0, path.lastIndexOf("."));
		String suffix = path.substring(path.lastIndexOf("."), path.length());
		return (prefix+"_big"+suffix);
	}

}
