/*
 * Builds an emoji picker for an EditText: at construction it resolves 84 drawable ids by
 * reflection and wraps each in a map under the key "image", then inflates a ViewPager holding four
 * GridView pages of 21 cells each. getQQExpressionDrawable must run before init, because getViews
 * slices the shared listItems list by index. A tap on a cell reports its drawable id and its
 * overall index (page * 21 + position) to the listener given to the constructor. A tap on a page's
 * last cell also sends two delete key presses to the EditText.
 */
package com.lorretro.app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.lorretro.app.R;
import com.lorretro.app.adapter.QQExpressionPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * qq表情布局
 */
public class QQExpressionPopupwindowContentView extends FrameLayout {

	private onQQExpressionClickListener clickListener;
	private Context context;

	/**
	 * Holds one drawable id per emoji, indexed 0..83. An entry stays 0 when its field lookup
	 * throws.
	 */
	private int[] imageIds = new int[84];
	/**
	 * Holds one map per emoji, in the same order as imageIds. Its "image" key is what
	 * SimpleAdapter binds to R.id.image.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	private EditText text;

	private int posion;

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param onClickListener
	 * @param text
	 */
	public QQExpressionPopupwindowContentView(Context context,
			onQQExpressionClickListener onClickListener, EditText text) {
		super(context);
		this.context = context;
		this.clickListener = onClickListener;
		this.text = text;
		// This must run before init: getViews reads listItems, and an empty list would make its
		// first get(0) throw.
		getQQExpressionDrawable();
		init();
	}

	/**
	 * 获取控件
	 */
	private void init() {

		// The layout is inflated with no root, so its own layout params are not applied until
		// addView below attaches it.
		View v = inflate(context, R.layout.popupwindow_qq_expression, null);

		ViewPager pager = (ViewPager) v.findViewById(R.id.qqExpression_viewPager);

		QQExpressionPagerAdapter adapter = new QQExpressionPagerAdapter(getViews());

		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		addView(v);

	}

	/**
	 * Page i takes entries i * 21 through i * 21 + 20, and its click handler adds the same offset.
	 * For example, on page 2 (entries 42 to 62), a tap at position 5 reports index 47 and
	 * imageIds[47]. The four branches differ only in that offset, so a change to one page must be
	 * copied to the other three.
	 */
	private List<View> getViews() {
		List<View> viewList = new ArrayList<View>();

		View v;
		for (int i = 0; i < 4; i++) {
			// This local list shadows the field and holds only the 21 maps for the current page.
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			if (i == 2) {
				for (int j = i * 21; j < i * 21 + 21; j++) {
					listItems.add(this.listItems.get(j));
				}
				v = inflate(context, R.layout.qqexpression_gridview_layout, null);
				GridView view = (GridView) v.findViewById(R.id.qqExpression_gridView);
				// A ColorDrawable with color 0 is fully transparent, so tapped cells show no
				// selection highlight.
				view.setSelector(new ColorDrawable(0));
				SimpleAdapter simpleAdapter = new SimpleAdapter(context,
						listItems,
						R.layout.team_layout_single_expression_cell,
						new String[] { "image" }, new int[] { R.id.image });
				view.setAdapter(simpleAdapter);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						clickListener.onQQExpressionItemClick(
								imageIds[(position + 42)], (position + 42));
						// Position 20 is the last of the page's 21 cells. For that cell the
						// listener is called first, then KEYCODE_DEL is delivered twice to the
						// EditText.
						if (position == 20) {
							KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_DEL);
							for (int j = 0; j < 2; j++) {
								text.onKeyDown(KeyEvent.KEYCODE_DEL, event);
							}
						}
					}
				});

				viewList.add(v);
			} else if (i == 1) {
				for (int j = i * 21; j < i * 21 + 21; j++) {
					listItems.add(this.listItems.get(j));
				}
				v = inflate(context, R.layout.qqexpression_gridview_layout, null);
				GridView view = (GridView) v.findViewById(R.id.qqExpression_gridView);
				view.setSelector(new ColorDrawable(0));
				SimpleAdapter simpleAdapter = new SimpleAdapter(context,
						listItems,
						R.layout.team_layout_single_expression_cell,
						new String[] { "image" }, new int[] { R.id.image });
				view.setAdapter(simpleAdapter);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						clickListener.onQQExpressionItemClick(
								imageIds[(position + 21)], (position + 21));
						if (position == 20) {
							KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_DEL);
							for (int j = 0; j < 2; j++) {
								text.onKeyDown(KeyEvent.KEYCODE_DEL, event);
							}
						}
					}
				});

				viewList.add(v);
			} else if (i == 0) {
				for (int j = i * 21; j < i * 21 + 21; j++) {
					listItems.add(this.listItems.get(j));
				}
				v = inflate(context, R.layout.qqexpression_gridview_layout, null);
				GridView view = (GridView) v.findViewById(R.id.qqExpression_gridView);
				view.setSelector(new ColorDrawable(0));
				SimpleAdapter simpleAdapter = new SimpleAdapter(context,
						listItems,
						R.layout.team_layout_single_expression_cell,
						new String[] { "image" }, new int[] { R.id.image });
				view.setAdapter(simpleAdapter);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						clickListener.onQQExpressionItemClick(
								imageIds[(position + 0)], (position + 0));
						if (position == 20) {
							KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_DEL);
							for (int j = 0; j < 2; j++) {
								text.onKeyDown(KeyEvent.KEYCODE_DEL, event);
							}
						}
					}
				});

				viewList.add(v);
			} else if (i == 3) {
				for (int j = i * 21; j < i * 21 + 21; j++) {
					listItems.add(this.listItems.get(j));
				}
				v = inflate(context, R.layout.qqexpression_gridview_layout, null);
				GridView view = (GridView) v.findViewById(R.id.qqExpression_gridView);
				view.setSelector(new ColorDrawable(0));
				SimpleAdapter simpleAdapter = new SimpleAdapter(context,
						listItems,
						R.layout.team_layout_single_expression_cell,
						new String[] { "image" }, new int[] { R.id.image });
				view.setAdapter(simpleAdapter);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						clickListener.onQQExpressionItemClick(
								imageIds[(position + 63)], (position + 63));
						if (position == 20) {
							KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_DEL);
							for (int j = 0; j < 2; j++) {
								text.onKeyDown(KeyEvent.KEYCODE_DEL, event);
							}
						}
					}
				});

				viewList.add(v);
			}

		}

		return viewList;
	}

	/**
	 * 获取qq表情图片
	 */
	private void getQQExpressionDrawable() {

		int id;

		for (int i = 0; i < 84; i++) {
			try {
				// The index is padded to three digits, so i = 7 looks up field emoji_007 and i =
				// 42 looks up emoji_042. An index of 100 or more would produce a four-character
				// suffix.
				if (i < 10)
					id = Integer.parseInt(R.drawable.class
							.getDeclaredField("emoji_00" + i).get(null)
							.toString());
				else
					id = Integer.parseInt(R.drawable.class
							.getDeclaredField("emoji_0" + i).get(null)
							.toString());
				// When the lookup throws, this line is skipped, but the map below is still added
				// with id 0. That keeps listItems at exactly 84 entries, so each page still gets
				// 21 cells.
				imageIds[i] = id;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}
	}

	/**
	 * id is the drawable resource id from imageIds, and position is the overall index from 0 to
	 * 83.
	 */
	public interface onQQExpressionClickListener {
		void onQQExpressionItemClick(int id, int position);
	}

}
