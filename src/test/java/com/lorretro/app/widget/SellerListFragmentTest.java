/*
 * Drives the main screen's seller tab the same way as the place tests, reusing
 * PlaceListFragmentTest's static helpers. Sellers (biz) are published near the test's position, a
 * user logs in and follows one, and the list is checked for order, paging, refresh, search, the
 * followed filter and a visitor's refusal. A second test checks a refused refresh and a callback
 * failure that arrives after the tab was left. Unlike the place tests, the position is taken in a
 * field initializer, not in a @Before method.
 */
package com.lorretro.app.widget;

import static com.lorretro.app.widget.PlaceListFragmentTest.filter;
import static com.lorretro.app.widget.PlaceListFragmentTest.name;
import static com.lorretro.app.widget.PlaceListFragmentTest.pulled;
import static com.lorretro.app.widget.PlaceListFragmentTest.rows;
import static com.lorretro.app.widget.PlaceListFragmentTest.tab;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.ui.MainActivity;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The seller tab of the main screen: all sellers by distance, more, refresh, the followed ones, a
 * visitor's try at them, search, and a row opening the seller.
 */
@RunWith(RobolectricTestRunner.class)
public class SellerListFragmentTest {
	/**
	 * JUnit makes a new instance for each test method, so this initializer takes a fresh position
	 * per test, as standSomewhere does in PlaceListFragmentTest; standBack pairs with it.
	 */
	private final double[] at = Boss.somewhere();

	@After
	public void standBack() {
		Boss.away();
	}

	@Test
	public void listsSellersLoadsMoreRefreshesFiltersSearchesAndOpensOne() throws Exception {
		String owner = Boss.register(Boss.newPhone(), "o" + System.nanoTime() % 100000000, "secret1");
		int[] bid = new int[11];
		for (int i = 0; i < 11; i++) {
			// Seller i is 0.0005 × (i + 1) degrees north of the point, so 近店0 is nearest. The 11
			// sellers make one page of 10 plus one more.
			bid[i] = Boss.publish("biz", owner, "近店" + i, at[0] + 0.0005 * (i + 1), at[1]);
		}
		Boss.logIn();
		// bid[5], that is 近店5, is followed before the tab opens, so the followed filter later
		// shows it alone.
		Boss.call("biz/userBiz", "sessionId", Boss.session(), "bid", "" + bid[5], "status", "0");
		ListView list = tab(R.id.main_footbar_seller);
		assertEquals(10, rows(list).getCount());
		assertEquals("近店0", name(list, 0));
		// Position 3 opens bid[2], since list positions run one ahead of the rows indices, as on
		// the place tab.
		Boss.clickRow(list, 3);
		assertEquals(bid[2], Boss.nextStarted().getIntExtra("sellerId", 0));

		((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0).performClick();
		// The click just above, on the footer's first child, loads the next page and brings 近店10
		// in at index 10.
		Boss.waitFor(() -> rows(list).getCount() > 10);
		assertEquals("近店10", name(list, 10));
		// At distance 0 the new seller sorts first after the pull, and the refresh keeps a single
		// page: 10 of the 12 sellers.
		Boss.publish("biz", owner, "近店新", at[0], at[1]);
		Boss.pull(list);
		Boss.waitFor(() -> rows(list).getCount() == 10);
		assertEquals("近店新", name(list, 0));

		// The seller tab's search intent is marked 商家, and its data holds the listed names, now
		// including 近店新.
		Boss.row(list, 1).findViewById(R.id.seller_listview_headeritem_search).performClick();
		Intent search = Boss.nextStarted();
		assertEquals("商家", search.getStringExtra("MainAction"));
		assertEquals(true, search.getStringExtra("data").contains("近店新"));

		// The filter replaces the list with the one followed seller, so the count drops from 10 to
		// 1.
		filter(list.getRootView(), R.id.activity_listview_headeritem_dialog, R.id.seller_dialog_attention);
		Boss.waitFor(() -> rows(list).getCount() == 1);
		assertEquals("近店5", name(list, 0));

		Boss.visit();
		ListView visitors = tab(R.id.main_footbar_seller);
		filter(visitors.getRootView(), R.id.activity_listview_headeritem_dialog, R.id.seller_dialog_attention);
		// Only the toast is checked here; the place test also checks that the popup stays open.
		assertEquals("游客禁止访问关注,请先登录!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedRefreshStopsItsIndicatorAndAFailureAfterLeavingIsQuiet() throws Exception {
		String owner = Boss.register(Boss.newPhone(), "o" + System.nanoTime() % 100000000, "secret1");
		Boss.publish("biz", owner, "不关注的店", at[0], at[1]);
		// Both sellers stand at the test's point; only the followed one shows once the filter is
		// chosen.
		int followed = Boss.publish("biz", owner, "关注的店", at[0], at[1]);
		Boss.logIn();
		Boss.call("biz/userBiz", "sessionId", Boss.session(), "bid", "" + followed, "status", "0");
		ListView list = tab(R.id.main_footbar_seller);
		filter(list.getRootView(), R.id.activity_listview_headeritem_dialog, R.id.seller_dialog_attention);
		Boss.waitFor(() -> rows(list).getCount() == 1);
		// A session the server refuses makes the pull fail, and the indicator must still go back
		// to 下拉刷新.
		DGApplication.getInstance().getUserEntity().setSessionId("expired");
		Boss.pull(list);
		assertEquals("正在刷新...", pulled(list));
		Boss.waitFor(() -> "下拉刷新".equals(pulled(list)));

		MainActivity main = (MainActivity) list.getContext();
		SellerListFragment left = (SellerListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
		// Choosing the place tab takes the seller fragment off screen before its callback is made
		// to fail below; the test passes if onFailure returns without throwing.
		main.findViewById(R.id.main_footbar_place).performClick();
		Boss.idle(0);
		left.new SearchBizByPoiOrderCallBack().onFailure(new IOException("unreachable"), "unreachable");
	}
}
