/*
 * Pager adapter that shows one page per entry of the path array given to setData, each page a new
 * ImageView loaded through FinalBitmap. instantiateItem returns the view itself as the page key,
 * which is why isViewFromObject compares by identity and destroyItem can cast the key back to a
 * View. Tapping a page opens an ImageDialog for that page's path.
 */
package com.lorretro.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorretro.app.dialog.ImageDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ImagePagerAdapter extends PagerAdapter {
	private FinalBitmap fb;
	/**
	 * Holds the views currently added to the pager; instantiateItem and destroyItem keep it in
	 * step.
	 */
	private List<ImageView> mImageViewList;
	private String[] group;
	private Context context;

	public ImagePagerAdapter(Context context) {
		this.context = context;
		mImageViewList = new ArrayList<ImageView>();
		fb = FinalBitmap.create(context);

	}

	public void setData(String[] group) {
		this.group = group;
	}

	@Override
	public int getCount() {
		return group == null ? 0 : group.length;
	}

	/**
	 * Removes the same view that instantiateItem added and returned, from the pager and the list.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		mImageViewList.remove(object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		if (group != null && group.length > 0) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ImageDialog mImageDialog = new ImageDialog(context,
							group[position]);
					mImageDialog.showPopupWindow(view);
				}
			});
			
		}
		// Every page gets fixed 500 by 500 layout params.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
		fb.display(imageView, "https://media.example/boss-api" + group[position]);
		mImageViewList.add(imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
