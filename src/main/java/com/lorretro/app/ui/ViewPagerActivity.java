/*
 * Shows a full-screen, swipeable gallery of the photos passed in the launching Intent's "list"
 * extra, opening at its "position" extra. Each page is a PhotoView that the inner adapter creates
 * on demand: it derives a "_big" variant of the photo's path and hands it to FinalBitmap to load.
 * A loading dialog is shown on start and when a middle page is first selected. The displayer
 * configured in onCreate dismisses that dialog when any load completes or fails. pageindex records
 * visited pages and is shared between onCreate and the page listener.
 */
package com.lorretro.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorretro.app.bean.UserPhotoInfo;
import com.lorretro.app.dialog.ActivityLoadDialog;
import com.lorretro.app.photoview.PhotoView;
import com.lorretro.app.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class ViewPagerActivity extends Activity {

	private FinalBitmap fb;
	private ViewPager mViewPager;
	private int position;
	private List<UserPhotoInfo> list;
	private ActivityLoadDialog mDialog;
	@Override
	protected void onDestroy() {
		// Releases the FinalBitmap cache that onCreate created for this screen.
		fb.closeCache();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fb = FinalBitmap.create(this);
		mDialog = new ActivityLoadDialog(this);
		// The extra is used without a null check, and getCount calls list.size(), so the Intent
		// must carry this extra.
		list  = getIntent().getParcelableArrayListExtra("list");
		position =  getIntent().getIntExtra("position", 0);
		mViewPager= new HackyViewPager(this);
		mViewPager.setOffscreenPageLimit(0);
		setContentView(mViewPager);

		mViewPager.setAdapter(new SamplePagerAdapter());
		
		mViewPager.setOnPageChangeListener(this.onPageChangeListener);
//		加载进度条
		mDialog.show();
		// Recording the start page means returning to it later never reopens the loading dialog.
		pageindex.add(position);
		mViewPager.setCurrentItem(position);
		// Every completed or failed load dismisses the dialog, whichever page it belongs to. A
		// failed load leaves the PhotoView empty.
		fb.configDisplayer(new Displayer() {
			
			@Override
			public void loadFailDisplay(ImageView imageview, Bitmap bitmap) {
				if(mDialog!=null) {
					mDialog.dismiss();
				}
			}
			
			@Override
			public void loadCompletedisplay(ImageView imageview, Bitmap bitmap,
					BitmapDisplayConfig config) {
				if(mDialog!=null) {
					mDialog.dismiss();
				}
				imageview.setImageBitmap(bitmap);
			}
		});
	}
	class SamplePagerAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			return list.size();
		}

		@SuppressWarnings({ "deprecation" })
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Example: "photo/123.jpg" splits into "photo/123" and "jpg", giving
			// "photo/123_big.jpg". A path with no dot leaves url empty, so only the base address
			// is requested.
			String[] path = list.get(position).getUrl().split("[.]");
			String url = "";
			if(path.length>1) {
				url = path[0]+"_big."+path[1];
			}
			fb.display(photoView,"https://api.example/boss-api"+url);
			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	private List<Integer> pageindex = new ArrayList<Integer>();
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int paramInt) {
			// Only the first visit to a page that is neither the first nor the last shows the
			// dialog. Every selected page is recorded, so later visits to it skip the dialog.
			boolean contains = pageindex.contains(paramInt);
			if(contains==false) {
				if(paramInt!=list.size()-1&&paramInt!=0)
				mDialog.show();
				pageindex.add(paramInt);
			}

		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
//		Page滚动状态改变
		@Override
		public void onPageScrollStateChanged(int scrollState) {
		}
	};
}
