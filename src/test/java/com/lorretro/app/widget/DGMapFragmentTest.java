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

	private Activity screen;

	@Before
	public void fix() {
		System.setProperty("boss.latitude", "" + LAT);
		System.setProperty("boss.longitude", "" + LNG);
	}

	@After
	public void unfix() {
		System.clearProperty("boss.latitude");
		System.clearProperty("boss.longitude");
	}

	/** A new member who reported this position; returns the session. */
	static String player(String name, double lat, double lng) throws Exception {
		String sid = Boss.register(Boss.newPhone(), name, "secret1");
		Boss.call("user/reportpoi", "sessionid", sid, "latitude", "" + lat, "longitude", "" + lng);
		return sid;
	}

	/** Publishes a place (place/), seller (biz/) or activity of sport 1 there; returns its id. */
	public static String publish(String path, String sid, String name, double lat, double lng) throws Exception {
		return Boss.data(path, "sessionId", sid, "name", name, "latitude", "" + lat, "longitude", "" + lng,
				"spcid", "1", "address", name + "路1号", "county", "市南区", "capacity", "30", "phone", "0532",
				"intro", "好", "starttime", "2030-1-1 9:0:00", "endtime", "2030-1-1 18:0:00", "deadline",
				"2030-1-1 8:0:00").toString();
	}

	/** The main screen of a logged-in member on this tab in map mode; returns its map. */
	private BaiduMap mainMap(int tab) throws Exception {
		Boss.logIn();
		screen = Boss.start(MainActivity.class, new Intent());
		((RadioButton) screen.findViewById(R.id.main_secheader_map)).setChecked(true);
		return tab(tab);
	}

	private BaiduMap tab(int tab) {
		((RadioButton) screen.findViewById(tab)).setChecked(true);
		Boss.idle(0);
		return ((MapView) screen.findViewById(R.id.main_baidu_map)).getMap();
	}

	/** The marker of an entity at this position, waiting for it. */
	public static Marker marker(BaiduMap map, double lat, double lng) {
		Marker[] found = new Marker[1];
		Boss.waitFor(() -> (found[0] = find(map, lat, lng)) != null);
		return found[0];
	}

	static Marker find(BaiduMap map, double lat, double lng) {
		for (Overlay o : map.getOverlays()) {
			LatLng at = ((Marker) o).getPosition();
			if (o.getExtraInfo() != null && Math.abs(at.latitude - lat) < 1e-7 && Math.abs(at.longitude - lng) < 1e-7) {
				return (Marker) o;
			}
		}
		return null;
	}

	/** Taps the marker and then its card (once shown); returns what the card started, or null. */
	private Intent tapMarkerAndCard(BaiduMap map, Marker marker) {
		ViewGroup cards = (ViewGroup) screen.findViewById(R.id.map_show_item);
		cards.removeAllViews();
		assertTrue(map.clickMarker(marker));
		Boss.waitFor(() -> cards.getChildCount() == 1);
		((ViewGroup) cards.getChildAt(0)).getChildAt(0).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void nearbyPlayersShowTheirLevelIconAndCardButAVisitorCannotBeOpened() throws Exception {
		String name = "p" + Boss.newPhone();
		player(name, LAT + 0.001, LNG);
		String visitor = Boss.call("user/visitorlogin", "spcid", "1").getString("sessionid");
		Boss.call("user/reportpoi", "sessionid", visitor, "latitude", "" + (LAT + 0.002), "longitude", "" + LNG);

		BaiduMap map = mainMap(R.id.main_footbar_nearby);
		// A player's marker is their level icon, a tapped one its large copy.
		Marker marker = marker(map, LAT + 0.001, LNG);
		assertEquals(32, marker.getIcon().getBitmap().getWidth());
		Intent card = tapMarkerAndCard(map, marker);
		assertEquals(64, marker.getIcon().getBitmap().getWidth());
		assertEquals(FriendDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(name, card.getStringExtra("name"));
		assertEquals("friend", card.getStringExtra("position"));

		assertNull(tapMarkerAndCard(map, marker(map, LAT + 0.002, LNG)));
		assertEquals("当前对象无法查看!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void placesActivitiesAndSellersShowAndOpenTheirDetail() throws Exception {
		String sid = player("q" + Boss.newPhone(), 0, 0);
		String pid = publish("place/publishPlace", sid, "海边球场", LAT + 0.003, LNG);
		String acid = publish("activity/publishActivity", sid, "海边比赛", LAT + 0.004, LNG);
		String bid = publish("biz/publishBiz", sid, "海边球店", LAT + 0.005, LNG);

		// Places, activities and sellers get the small place icon; a tapped one the large.
		BaiduMap map = mainMap(R.id.main_footbar_place);
		Marker marker = marker(map, LAT + 0.003, LNG);
		assertEquals(R.drawable.changsuoxiaotubiao, marker.getIcon().getResourceId());
		Intent detail = tapMarkerAndCard(map, marker);
		assertEquals(R.drawable.changsuodazuobiao, marker.getIcon().getResourceId());
		assertEquals(PlaceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Integer.parseInt(pid), detail.getIntExtra("placeId", 0));

		map = tab(R.id.main_footbar_activity);
		detail = tapMarkerAndCard(map, marker(map, LAT + 0.004, LNG));
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Integer.parseInt(acid), detail.getIntExtra("activityId", 0));

		map = tab(R.id.main_footbar_seller);
		detail = tapMarkerAndCard(map, marker(map, LAT + 0.005, LNG));
		assertEquals(SellerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Integer.parseInt(bid), detail.getIntExtra("sellerId", 0));
	}

	@Test
	public void friendsShowOnTheFriendTab() throws Exception {
		String name = "f" + Boss.newPhone();
		String sid = player(name, LAT - 0.001, LNG);
		BaiduMap map = mainMap(R.id.main_footbar_nearby);
		String me = DGApplication.getInstance().getUser_2().getName();
		Boss.call("user/addattention", "sessionid", sid, "name", me);
		Boss.call("user/addattention", "sessionid", DGApplication.getInstance().getUser_2().getSessionId(), "name", name);

		map = tab(R.id.main_footbar_friend);
		Intent card = tapMarkerAndCard(map, marker(map, LAT - 0.001, LNG));
		assertEquals(name, card.getStringExtra("name"));
	}

	@Test
	public void thePeopleAroundAPlaceShowOnItsMap() throws Exception {
		String name = "a" + Boss.newPhone();
		String pid = publish("place/publishPlace", player(name, LAT + 0.0061, LNG), "广场", LAT + 0.006, LNG);
		Boss.logIn();
		screen = Boss.start(AroundActivity.class, new Intent().putExtra("pid", Integer.parseInt(pid)));
		BaiduMap map = openAroundMap();
		assertEquals(name, tapMarkerAndCard(map, marker(map, LAT + 0.0061, LNG)).getStringExtra("name"));
	}

	@Test
	public void thePeopleInAnActivityShowOnItsApprovalMap() throws Exception {
		String acid = publish("activity/publishActivity", player("o" + Boss.newPhone(), LAT + 0.0063, LNG), "晨跑",
				LAT + 0.006, LNG);
		String joiner = "j" + Boss.newPhone();
		Boss.call("activity/joinActivity", "sessionId", player(joiner, LAT + 0.0062, LNG), "acid", acid);
		String pid = publish("place/publishPlace", Boss.register(Boss.newPhone(), joiner + "x", "secret1"), "球馆", LAT, LNG);
		Boss.logIn();
		// The map of a place's people seen before.
		screen = Boss.start(AroundActivity.class, new Intent().putExtra("pid", Integer.parseInt(pid)));
		openAroundMap();
		screen = Boss.start(ApprovalActivity.class, new Intent().putExtra("acid", Integer.parseInt(acid)).putExtra("ifICreate", 0));
		BaiduMap map = openAroundMap();
		assertEquals(joiner, tapMarkerAndCard(map, marker(map, LAT + 0.0062, LNG)).getStringExtra("name"));
		assertNull(find(map, LAT + 0.0063, LNG));
	}

	private BaiduMap openAroundMap() {
		((RadioButton) screen.findViewById(R.id.main_secheader_map)).setChecked(true);
		Boss.idle(0);
		return ((MapView) screen.findViewById(R.id.main_baidu_map)).getMap();
	}

	@Test
	public void aMoveOrZoomReloadsWithinTheRangeOfTheZoomAndLocatingReturns() throws Exception {
		String sid = player("m" + Boss.newPhone(), 0, 0);
		double farLat = LAT + 0.1;
		publish("place/publishPlace", sid, "近处", LAT + 0.007, LNG);
		publish("place/publishPlace", sid, "远处", farLat, LNG);

		// After the fix the map zooms to 14: a range of 3 km, 11 km short of the far place.
		BaiduMap map = mainMap(R.id.main_footbar_place);
		Boss.waitFor(() -> map.getMapStatus().zoom == 14f && find(map, farLat, LNG) == null
				&& find(map, LAT + 0.007, LNG) != null);
		assertEquals(1000, DGApplication.getInstance().range);

		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(farLat, LNG)));
		Boss.waitFor(() -> find(map, farLat, LNG) != null && find(map, LAT + 0.007, LNG) == null);

		map.animateMapStatus(MapStatusUpdateFactory.zoomTo(10));
		Boss.waitFor(() -> find(map, LAT + 0.007, LNG) != null);
		assertEquals(20000, DGApplication.getInstance().range);

		Boss.click(screen, R.id.loaction_imageview);
		Boss.waitFor(() -> map.getMapStatus().target.latitude == LAT && map.getMapStatus().zoom == 14f
				&& find(map, farLat, LNG) == null);
		assertFalse(find(map, LAT + 0.007, LNG) == null);
	}
}
