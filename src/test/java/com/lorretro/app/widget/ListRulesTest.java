/*
 * Robolectric tests of two list rules, MySectionIndexer's mapping between sections and positions
 * for the city and hobby index, and ListViewFrame's load-more footer. The indexer is built from
 * section titles and per-section row counts and checked both ways; the frame is measured and laid
 * out by hand so its footer exists and can be clicked.
 */
package com.lorretro.app.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorretro.app.view.ListViewFrame;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the city/hobby index and the paged lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

	@Test
	public void sectionsFollowCountsAndEmptyOrMissingSectionsHaveNoRow() {
		// "#" 2 rows, "A" none, "B" 3 rows.
		MySectionIndexer indexer = new MySectionIndexer(new String[] { "#", "A", "B" }, new int[] { 2, 0, 3 });
		// Worked: "#" starts at 0, "A" holds no row so gives -1, "B" starts at 2 after the two
		// rows of "#", and section 3 does not exist so also gives -1.
		assertEquals(0, indexer.getPositionForSection(0));
		assertEquals(2, indexer.getPositionForSection(2));
		assertEquals(-1, indexer.getPositionForSection(1));
		assertEquals(-1, indexer.getPositionForSection(3));
		// Position 1 is in "#"; positions 2 and 4 are the first and last of "B".
		assertEquals(0, indexer.getSectionForPosition(1));
		assertEquals(2, indexer.getSectionForPosition(2));
		assertEquals(2, indexer.getSectionForPosition(4));
	}

	@Test
	public void footerLoadsMoreOnceUntilStopped() {
		ListViewFrame list = new ListViewFrame(RuntimeEnvironment.getApplication(), null);
		final int[] loads = new int[1];
		list.setXListViewListener(new ListViewFrame.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loads[0]++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		list.setPullLoadEnable(true);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		TextView footer = (TextView) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
		assertEquals("加载更多", footer.getText().toString());

		footer.performClick();
		// A second click while loading is ignored, so onLoadMore runs once.
		footer.performClick();
		assertEquals(1, loads[0]);
		assertEquals("正在加载...", footer.getText().toString());

		// stopLoadMore re-arms the footer, so the next click loads again.
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, loads[0]);
	}
}
