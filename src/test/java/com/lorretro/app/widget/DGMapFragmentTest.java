/*
 * Robolectric tests of the map mode in MainActivity, AroundActivity and ApprovalActivity, run
 * against the backend with the device placed at LAT, LNG for every test. Each test creates
 * players, places, activities or relations through Boss, opens a screen and switches it to map
 * mode, then polls the map's overlays until the expected marker appears. tapMarkerAndCard ties a
 * marker to the activity its card starts, so tests can assert the target class and extras. The
 * screen field is shared by the helpers and must be set before tab, tapMarkerAndCard or
 * openAroundMap are called.
 */
package com.lorretro.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.ui.ActivityDetailActivity;
import com.lorretro.app.ui.ApprovalActivity;
import com.lorretro.app.ui.AroundActivity;
import com.lorretro.app.ui.FriendDetailActivity;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.ui.PlaceDetailActivity;
import com.lorretro.app.ui.SellerDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The map mode of the main tabs, of AroundActivity and of ApprovalActivity: markers from the backend
 * replacement around the device's fix, their cards, reloading on a move, locating.
 */
@RunWith(RobolectricTestRunner.class)
public class DGMapFragmentTest {
	/** The device's fix in these tests. */
	static final double LAT = 36.0671, LNG = 120.3826;

	/**
	 * The activity under test, set by mainMap or by a test itself and read by tab,
	 * tapMarkerAndCard and openAroundMap.
	 */
	private Activity screen;

	@Before
	public void fix() {
		// Placed before every test, so each screen's first location is LAT, LNG and the offsets
		// below are relative to it.
		Boss.standAt(LAT, LNG);
	}

	@After
	public void unfix() {
		// Undoes standAt so a later test class does not inherit this position.
		Boss.away();
	}

	/** The main screen of a logged-in member on this tab in map mode; returns its map. */
	private BaiduMap mainMap(int tab) throws Exception {
		// Logging in before the start makes MainActivity open as a member's screen.
		Boss.logIn();
		screen = Boss.start(MainActivity.class, new Intent());
		((RadioButton) screen.findViewById(R.id.main_secheader_map)).setChecked(true);
		// The map-mode radio is checked before the tab, so the tab's fragment comes up with its
		// map shown.
		return tab(tab);
	}

	private BaiduMap tab(int tab) {
		((RadioButton) screen.findViewById(tab)).setChecked(true);
		// Idling lets the tab switch settle before the map view is looked up.
		Boss.idle(0);
		// Each tab has its own map under the same id, so callers must use the map this returns
		// after every tab call rather than an older one.
		return ((MapView) screen.findViewById(R.id.main_baidu_map)).getMap();
	}

	/** The marker of an entity at this position, waiting for it. */
	public static Marker marker(BaiduMap map, double lat, double lng) {
		// A one-element array lets the lambda store the marker it found, since a lambda may only
		// capture effectively final locals.
		Marker[] found = new Marker[1];
		// The assignment inside the condition keeps the last search result, so the marker that
		// ended the wait is the one returned.
		Boss.waitFor(() -> (found[0] = find(map, lat, lng)) != null);
		return found[0];
	}

	static Marker find(BaiduMap map, double lat, double lng) {
		for (Overlay o : map.getOverlays()) {
			// Every overlay is cast to Marker, so a non-marker overlay on the map would end the
			// test with a ClassCastException.
			LatLng at = ((Marker) o).getPosition();
			// Overlays without extra info are not counted as entities; positions match within 1e-7
			// degrees, about a centimetre, so values that pass through the backend as text still
			// match.
			if (o.getExtraInfo() != null && Math.abs(at.latitude - lat) < 1e-7 && Math.abs(at.longitude - lng) < 1e-7) {
				return (Marker) o;
			}
		}
		// Null when nothing matches, which marker keeps polling on and tests use to assert that an
		// entity is absent.
		return null;
	}

	/** Taps the marker and then its card (once shown); returns what the card started, or null. Toasts before the tap are forgotten. */
	private Intent tapMarkerAndCard(BaiduMap map, Marker marker) {
		ViewGroup cards = (ViewGroup) screen.findViewById(R.id.map_show_item);
		// Emptying the card area first lets the wait below see this tap's card rather than one
		// left by an earlier tap.
		cards.removeAllViews();
		// clickMarker returns true only when the map's marker listener handled the tap.
		assertTrue(map.clickMarker(marker));
		Boss.waitFor(() -> cards.getChildCount() == 1);
		// Reset after the card is shown, so the latest toast a test reads comes from the card tap.
		ShadowToast.reset();
		((ViewGroup) cards.getChildAt(0)).getChildAt(0).performClick();
		// Null when the card started no activity, as for a visitor.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void nearbyPlayersShowTheirLevelIconAndCardButAVisitorCannotBeOpened() throws Exception {
		String name = "p" + Boss.newPhone();
		Boss.player(name, LAT + 0.001, LNG);
		// A visitor session has no member name, which is what makes its card refuse to open below.
		String visitor = Boss.call("user/visitorlogin", "spcid", "1").getString("sessionid");
		// The visitor stands 0.002 degrees north, next to the player at 0.001, so both appear on
		// the nearby map.
		Boss.call("user/reportpoi", "sessionid", visitor, "latitude", "" + (LAT + 0.002), "longitude", "" + LNG);

		BaiduMap map = mainMap(R.id.main_footbar_nearby);
		// A player's marker is their level icon, a tapped one its large copy.
		Marker marker = marker(map, LAT + 0.001, LNG);
		// 32 pixels is the small icon; the tap swaps it for the 64-pixel copy checked after the
		// card.
		assertEquals(32, marker.getIcon().getBitmap().getWidth());
		Intent card = tapMarkerAndCard(map, marker);
		assertEquals(64, marker.getIcon().getBitmap().getWidth());
		assertEquals(FriendDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(name, card.getStringExtra("name"));
		assertEquals("friend", card.getStringExtra("position"));

		// The visitor's card starts nothing and shows a toast instead.
		assertNull(tapMarkerAndCard(map, marker(map, LAT + 0.002, LNG)));
		assertEquals("当前对象无法查看!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void placesActivitiesAndSellersShowAndOpenTheirDetail() throws Exception {
		// The publisher stands at 0, 0, far from LAT, LNG, so no player marker of theirs lands
		// among the entities checked.
		String sid = Boss.player("q" + Boss.newPhone(), 0, 0);
		int pid = Boss.publish("place", sid, "海边球场", LAT + 0.003, LNG);
		int acid = Boss.publish("activity", sid, "海边比赛", LAT + 0.004, LNG);
		int bid = Boss.publish("biz", sid, "海边球店", LAT + 0.005, LNG);

		// Places, activities and sellers get the small place icon; a tapped one the large.
		BaiduMap map = mainMap(R.id.main_footbar_place);
		Marker marker = marker(map, LAT + 0.003, LNG);
		assertEquals(R.drawable.changsuoxiaotubiao, marker.getIcon().getResourceId());
		Intent detail = tapMarkerAndCard(map, marker);
		// The card's phone line comes from the published place.
		assertEquals("电话：010-1234", Boss.text(screen.findViewById(R.id.map_show_item), R.id.place_phone));
		// The tap swapped the marker from the small place icon to the large one.
		assertEquals(R.drawable.changsuodazuobiao, marker.getIcon().getResourceId());
		assertEquals(PlaceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(pid, detail.getIntExtra("placeId", 0));

		// Same screen, new tab: the map is read again and the activity at 0.004 looked up on it.
		map = tab(R.id.main_footbar_activity);
		detail = tapMarkerAndCard(map, marker(map, LAT + 0.004, LNG));
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(acid, detail.getIntExtra("activityId", 0));

		map = tab(R.id.main_footbar_seller);
		detail = tapMarkerAndCard(map, marker(map, LAT + 0.005, LNG));
		assertEquals(SellerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(bid, detail.getIntExtra("sellerId", 0));
	}

	@Test
	public void friendsShowOnTheFriendTab() throws Exception {
		String name = "f" + Boss.newPhone();
		String sid = Boss.player(name, LAT - 0.001, LNG);
		BaiduMap map = mainMap(R.id.main_footbar_nearby);
		String me = DGApplication.getInstance().getUserEntity().getName();
		// A follow in each direction makes the player a friend; both are added after the screen
		// started, so the friend tab must load them when it is opened.
		Boss.call("user/addattention", "sessionid", sid, "name", me);
		Boss.call("user/addattention", "sessionid", Boss.session(), "name", name);

		map = tab(R.id.main_footbar_friend);
		Intent card = tapMarkerAndCard(map, marker(map, LAT - 0.001, LNG));
		assertEquals(name, card.getStringExtra("name"));
	}

	@Test
	public void thePeopleAroundAPlaceShowOnItsMap() throws Exception {
		String name = "a" + Boss.newPhone();
		// The publisher stands 0.0001 degrees north of their place, so they are among the people
		// around it.
		int pid = Boss.publish("place", Boss.player(name, LAT + 0.0061, LNG), "广场", LAT + 0.006, LNG);
		Boss.logIn();
		// AroundActivity is told which place by the pid extra.
		screen = Boss.start(AroundActivity.class, new Intent().putExtra("pid", pid));
		BaiduMap map = openAroundMap();
		assertEquals(name, tapMarkerAndCard(map, marker(map, LAT + 0.0061, LNG)).getStringExtra("name"));
	}

	@Test
	public void thePeopleInAnActivityShowOnItsApprovalMap() throws Exception {
		int acid = Boss.publish("activity", Boss.player("o" + Boss.newPhone(), LAT + 0.0063, LNG), "晨跑",
				LAT + 0.006, LNG);
		String joiner = "j" + Boss.newPhone();
		Boss.call("activity/joinActivity", "sessionId", Boss.player(joiner, LAT + 0.0062, LNG), "acid", "" + acid);
		// A second account, named after the joiner, publishes a place at the device's position for
		// the AroundActivity screen opened first.
		int pid = Boss.publish("place", Boss.register(Boss.newPhone(), joiner + "x", "secret1"), "球馆", LAT, LNG);
		Boss.logIn();
		// The map of a place's people seen before.
		screen = Boss.start(AroundActivity.class, new Intent().putExtra("pid", pid));
		openAroundMap();
		// ifICreate 0 opens the approval screen as someone who did not create the activity.
		screen = Boss.start(ApprovalActivity.class, new Intent().putExtra("acid", acid).putExtra("ifICreate", 0));
		BaiduMap map = openAroundMap();
		assertEquals(joiner, tapMarkerAndCard(map, marker(map, LAT + 0.0062, LNG)).getStringExtra("name"));
		// The organiser who did not join has no marker; only joiners are shown.
		assertNull(find(map, LAT + 0.0063, LNG));
	}

	/**
	 * Like tab, for screens that have the map-mode radio but no footer tabs.
	 */
	private BaiduMap openAroundMap() {
		((RadioButton) screen.findViewById(R.id.main_secheader_map)).setChecked(true);
		Boss.idle(0);
		return ((MapView) screen.findViewById(R.id.main_baidu_map)).getMap();
	}

	@Test
	public void aMoveOrZoomReloadsWithinTheRangeOfTheZoomAndLocatingReturns() throws Exception {
		String sid = Boss.player("m" + Boss.newPhone(), 0, 0);
		double farLat = LAT + 0.1;
		Boss.publish("place", sid, "近处", LAT + 0.007, LNG);
		// 0.1 degrees north is about 11 km away, beyond the range at zoom 14.
		Boss.publish("place", sid, "远处", farLat, LNG);

		// After the fix the map zooms to 14: a range of 3 km, 11 km short of the far place.
		BaiduMap map = mainMap(R.id.main_footbar_place);
		// Waits for the zoom to 14, the near place at about 780 m loaded and the far one left out.
		Boss.waitFor(() -> map.getMapStatus().zoom == 14f && find(map, farLat, LNG) == null
				&& find(map, LAT + 0.007, LNG) != null);
		// The range at zoom 14 is 1000, as getScale(14) gives in MapRulesTest.
		assertEquals(1000, DGApplication.getInstance().range);

		// Moving to the far place reloads around it; the near place, about 10 km away, drops out.
		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(farLat, LNG)));
		Boss.waitFor(() -> find(map, farLat, LNG) != null && find(map, LAT + 0.007, LNG) == null);

		// Zoom 10 widens the range to 20000, enough to bring the near place back while still
		// centred far away.
		map.animateMapStatus(MapStatusUpdateFactory.zoomTo(10));
		Boss.waitFor(() -> find(map, LAT + 0.007, LNG) != null);
		assertEquals(20000, DGApplication.getInstance().range);

		// The locate button brings the map back to LAT, LNG.
		Boss.click(screen, R.id.loaction_imageview);
		// The target latitude is compared exactly against LAT, so locating must centre on the
		// stored position unchanged.
		Boss.waitFor(() -> map.getMapStatus().target.latitude == LAT && map.getMapStatus().zoom == 14f
				&& find(map, farLat, LNG) == null);
		assertFalse(find(map, LAT + 0.007, LNG) == null);
	}
}
