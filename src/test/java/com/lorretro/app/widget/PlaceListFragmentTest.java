/*
 * Drives the main screen's place tab under Robolectric, using data each test seeds through Boss.
 * Each test registers an owner, publishes places at chosen offsets from its own position, logs in
 * and checks the tab's ListView. The position is taken before each test and handed back after it.
 * The static helpers tab, rows, name, filter and pulled reach into the list's header-wrapped
 * adapter and the filter popup. SellerListFragmentTest imports them for the seller tab, so a
 * change to them touches both classes. Assertions wait on row counts because pages arrive
 * asynchronously.
 */
package com.lorretro.app.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.adapter.AbsBaseAdapter;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.BaseEntity;
import com.lorretro.app.bean.PlaceEntity;
import com.lorretro.app.bean.SellerEntity;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.ui.SearchActivity;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The place tab of the main screen: all places by distance, refresh, more, the followed ones, a
 * visitor's try at them, search, and a row opening the place. Each test stands at its own spot,
 * so the places nearest are its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceListFragmentTest {
	/**
	 * Set anew before each test; places are published at offsets from this point, so their order
	 * by distance is known in advance.
	 */
	double lat, lng;

	@Before
	public void standSomewhere() {
		double[] at = Boss.somewhere();
		lat = at[0];
		lng = at[1];
	}

	@After
	public void standBack() {
		// Pairs with Boss.somewhere() in standSomewhere and runs after every test, whether it
		// passed or failed.
		Boss.away();
	}

	/** The main screen on the given tab, its list once the first page is in. */
	public static ListView tab(int footbar) {
		// A fresh MainActivity on every call, so calling tab again, as after Boss.visit(), looks
		// at a new screen and not the earlier one.
		MainActivity main = Boss.start(MainActivity.class, new Intent());
		main.findViewById(footbar).performClick();
		// Comes between the click and the lookup, so that main_container holds the fragment of the
		// tab just chosen.
		Boss.idle(0);
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView()
				.findViewById(R.id.main_listview);
		// The first page loads asynchronously, so this waits for an adapter with at least one row;
		// callers must publish something near the test's position first.
		Boss.waitFor(() -> list.getAdapter() != null && rows(list).getCount() > 0);
		return list;
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter for its header and footer views, and
	 * any other adapter makes this cast throw. The wrapped AbsBaseAdapter counts and indexes data
	 * rows only, so index 0 here is the nearest item, while list positions also count headers.
	 */
	public static AbsBaseAdapter<?> rows(ListView list) {
		return (AbsBaseAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Rows are PlaceEntity on the place tab and SellerEntity on the seller tab; any other row type
	 * makes the second cast throw ClassCastException.
	 */
	static String name(ListView list, int i) {
		Object row = rows(list).getItem(i);
		return row instanceof PlaceEntity ? ((PlaceEntity) row).getName() : ((SellerEntity) row).getName();
	}

	/** Chooses an entry of the filter popup the header button opens. */
	static void filter(View main, int header, int choice) {
		// The popup is taken after the click as the application's latest PopupWindow, so the
		// header button must open one; the choice id is then looked up inside that popup's content
		// view.
		main.findViewById(header).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(choice).performClick();
	}

	@Test
	public void listsByDistanceRefreshesLoadsMoreSearchesAndOpensAPlace() throws Exception {
		// The nanoTime suffix, kept below 100000000, gives each run an owner name of its own.
		String owner = Boss.register(Boss.newPhone(), "o" + System.nanoTime() % 100000000, "secret1");
		int[] pid = new int[11];
		// Place i stands 0.0005 × (i + 1) degrees of latitude north of the test's point, so 近场0 is
		// nearest and 近场10 farthest. That makes 11 places, one more than a page of 10.
		for (int i = 0; i < 11; i++) {
			pid[i] = Boss.publish("place", owner, "近场" + i, lat + 0.0005 * (i + 1), lng);
		}
		Boss.logIn();
		ListView list = tab(R.id.main_footbar_place);
		// Eleven places exist, but the first page holds ten, 近场0 to 近场9 in order of distance.
		assertEquals(10, rows(list).getCount());
		assertEquals("近场0", name(list, 0));
		assertEquals("近场9", name(list, 9));

		// List position 1 opens pid[0], the first data row, because list positions run one ahead
		// of the rows indices.
		Boss.clickRow(list, 1);
		assertEquals(pid[0], Boss.nextStarted().getIntExtra("placeId", 0));
		((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0).performClick();
		// The click just above, on the first child of the list's last child, asks for the next
		// page; the eleventh place then appears at index 10.
		Boss.waitFor(() -> rows(list).getCount() > 10);
		assertEquals("近场10", name(list, 10));

		// Published at the test's own point, at distance 0, so it sorts first after the pull
		// refresh. The refresh also drops back to a single page, hence 10 rows out of the 12 now
		// published.
		Boss.publish("place", owner, "近场新", lat, lng);
		Boss.pull(list);
		Boss.waitFor(() -> rows(list).getCount() == 10);
		assertEquals("近场新", name(list, 0));

		// The search button's intent names the tab's type, 场所, and carries a data string that
		// includes the listed names, now with 近场新.
		Boss.row(list, 1).findViewById(R.id.place_listview_headeritem_search).performClick();
		Intent search = Boss.nextStarted();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("场所", search.getStringExtra("MainAction"));
		assertEquals(true, search.getStringExtra("data").contains("近场新"));
	}

	@Test
	public void showsTheFollowedPlacesAndTellsAVisitorToLogIn() throws Exception {
		String owner = Boss.register(Boss.newPhone(), "o" + System.nanoTime() % 100000000, "secret1");
		Boss.publish("place", owner, "不关注的", lat, lng);
		// The followed place lies 0.01 degrees away while the other sits at distance 0, so the
		// unfiltered list shows the unfollowed one first and choosing the filter visibly changes
		// the first row.
		int followed = Boss.publish("place", owner, "关注的", lat + 0.01, lng);
		Boss.logIn();
		// Sets followed up on the server for this session before the tab opens, as the single-row
		// filter result below confirms.
		Boss.call("place/userPlace", "sessionId", Boss.session(), "pid", "" + followed, "status", "0");
		ListView list = tab(R.id.main_footbar_place);
		assertEquals("不关注的", name(list, 0));

		filter(list.getRootView(), R.id.activity_listview_headeritem_dialog, R.id.place_dialog_attention);
		Boss.waitFor(() -> rows(list).getCount() == 1);
		assertEquals("关注的", name(list, 0));
		// The id check shows that the filtered row is the followed place itself, not just a row
		// with the same name.
		assertEquals(followed, ((BaseEntity) rows(list).getItem(0)).getId());

		// A visitor needs a new tab() call; the earlier list belongs to the logged-in screen.
		Boss.visit();
		ListView visitors = tab(R.id.main_footbar_place);
		filter(visitors.getRootView(), R.id.activity_listview_headeritem_dialog, R.id.place_dialog_attention);
		// A visitor's choice of the followed filter is refused with a toast, and the popup is left
		// showing instead of being closed.
		assertEquals("游客禁止访问关注,请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(true, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** The pull header's text: 正在刷新... while a refresh is out. */
	static String pulled(ListView list) {
		return ((TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getText().toString();
	}

	@Test
	public void aRefusedRefreshStopsItsIndicatorAndAFailureAfterLeavingIsQuiet() throws Exception {
		String owner = Boss.register(Boss.newPhone(), "o" + System.nanoTime() % 100000000, "secret1");
		Boss.publish("place", owner, "不关注的", lat, lng);
		int followed = Boss.publish("place", owner, "关注的", lat, lng);
		Boss.logIn();
		Boss.call("place/userPlace", "sessionId", Boss.session(), "pid", "" + followed, "status", "0");
		ListView list = tab(R.id.main_footbar_place);
		filter(list.getRootView(), R.id.activity_listview_headeritem_dialog, R.id.place_dialog_attention);
		Boss.waitFor(() -> rows(list).getCount() == 1);
		// With the session replaced, the refresh of the followed list is refused. The indicator
		// shows 正在刷新... at once and must still return to 下拉刷新 afterwards.
		DGApplication.getInstance().getUserEntity().setSessionId("expired");
		Boss.pull(list);
		assertEquals("正在刷新...", pulled(list));
		Boss.waitFor(() -> "下拉刷新".equals(pulled(list)));

		MainActivity main = (MainActivity) list.getContext();
		// Taken before the tab switch, so that its callback can be invoked once the fragment is no
		// longer shown.
		PlaceListFragment left = (PlaceListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
		main.findViewById(R.id.main_footbar_seller).performClick();
		Boss.idle(0);
		// A late failure for the place fragment's request, delivered after the seller tab was
		// chosen; the test passes if this returns without throwing.
		left.new SearchPlaceByPoiOrderCallBack().onFailure(new IOException("unreachable"), "unreachable");
	}
}
