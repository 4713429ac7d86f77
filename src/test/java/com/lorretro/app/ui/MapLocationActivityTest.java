/*
 * Checks the map screen both for picking a position and for showing one entity. Each test fixes
 * the device position at LAT, LNG beforehand and releases it afterwards. In picking mode, taps
 * move a single marker and tapping that marker returns the position to the publish screen. In
 * showing mode, screens opened from detail pages show a title, an entity card and one marker at
 * the entity, with the map centred on it. The locate button moves the map to the device position
 * at zoom 14.
 */
package com.lorretro.app.ui;

import static com.lorretro.app.Boss.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.view.ActivityItemView;
import com.lorretro.app.view.PersonItemView;
import com.lorretro.app.view.PlaceItemView;
import com.lorretro.app.view.SellerItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking a position for a publish screen, and showing an activity, place, seller or user on the map. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationActivityTest {
	/**
	 * The fixed device position; entities are placed 0.01 to 0.04 degrees north of it, so each
	 * marker is distinct from the device position.
	 */
	static final double LAT = 31.2304, LNG = 121.4737;

	@Before
	public void fix() {
		Boss.standAt(LAT, LNG);
	}

	@After
	public void unfix() {
		Boss.away();
	}

	static BaiduMap map(Activity screen) {
		return ((MapView) screen.findViewById(R.id.loaction_baidu_map)).getMap();
	}

	@Test
	public void aTapOnTheMapThenOnItsMarkerHandsThePositionToThePublishScreen() throws Exception {
		Boss.logIn();
		Bundle extras = new Bundle();
		// Id 0 opens the add screen in new-record mode.
		extras.putInt("pid", 0);
		AddPlaceActivity add = Boss.start(AddPlaceActivity.class, new Intent().putExtras(extras));
		Boss.click(add, R.id.add_place_coordinate);
		// The coordinate button starts the map for a result, so the request is taken from the
		// shadow's for-result queue.
		Intent asked = shadowOf(add).getNextStartedActivityForResult().intent;
		MapLocationActivity pick = Boss.start(MapLocationActivity.class, asked);
		BaiduMap map = map(pick);

		// A second tap moves the one marker there.
		map.clickMap(new LatLng(LAT + 0.01, LNG));
		map.clickMap(new LatLng(LAT + 0.02, LNG + 0.01));
		// Two taps leave one overlay, so a new tap moves the marker instead of adding one.
		assertEquals(1, map.getOverlays().size());
		Marker marker = (Marker) map.getOverlays().get(0);
		// The marker's icon is a view whose tip text is the save label.
		assertEquals("保存", text(marker.getIcon().getView(), R.id.tip_textView));
		map.clickMarker(marker);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());

		shadowOf(add).receiveResult(asked, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		// The expected text joins the doubles the way Java prints them, so the screen must format
		// LAT + 0.02 with the same floating-point digits.
		assertEquals("重新定位   " + (LAT + 0.02) + "," + (LNG + 0.01), text(add, R.id.add_place_coordinate));
	}

	/** Opens the detail screen, waits for it, taps its map button; returns the map screen it opens. */
	private MapLocationActivity fromDetail(Class<? extends Activity> detail, String key, int id, int nameId,
			String name, int mapButton) {
		Activity screen = Boss.start(detail, new Intent().putExtra(key, id));
		Boss.waitFor(() -> name.equals(text(screen, nameId)));
		Boss.click(screen, mapButton);
		return Boss.start(MapLocationActivity.class, Boss.nextStarted());
	}

	/** The title, the card, and (after the first fix) the centre and the marker on the entity. */
	private void assertShown(MapLocationActivity shown, String title, Class<?> card, double lat) {
		assertEquals(title, text(shown, R.id.header_title));
		// The entity card is the bottom layout's first child, and its class tells which kind of
		// entity is shown.
		assertEquals(card, ((ViewGroup) shown.findViewById(R.id.bottomLayout)).getChildAt(0).getClass());
		BaiduMap map = map(shown);
		// The marker is placed after the entity loads, so the test waits for exactly one overlay.
		Boss.waitFor(() -> map.getOverlays().size() == 1);
		assertEquals(lat, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
		assertEquals(lat, map.getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void anActivityAPlaceAndASellerShowWithTheirCardAndLocatingMovesToMe() throws Exception {
		// The entities belong to a separately registered user, and then the test logs in as its
		// usual user to view them.
		String sid = Boss.register(Boss.newPhone(), "s" + Boss.newPhone(), "secret1");
		int acid = Boss.publish("activity", sid, "江边跑", LAT + 0.01, LNG);
		int pid = Boss.publish("place", sid, "江边场", LAT + 0.02, LNG);
		int bid = Boss.publish("biz", sid, "江边店", LAT + 0.03, LNG);
		Boss.logIn();

		assertShown(fromDetail(ActivityDetailActivity.class, "activityId", acid, R.id.single_activity_name, "江边跑",
				R.id.single_activity_location_map), "活动位置", ActivityItemView.class, LAT + 0.01);
		assertShown(fromDetail(SellerDetailActivity.class, "sellerId", bid, R.id.single_seller_name, "江边店",
				R.id.single_seller_location_map), "商家位置", SellerItemView.class, LAT + 0.03);
		MapLocationActivity shown = fromDetail(PlaceDetailActivity.class, "placeId", pid, R.id.single_place_name,
				"江边场", R.id.single_place_location_map);
		assertShown(shown, "场所位置", PlaceItemView.class, LAT + 0.02);

		// The locate button must move the centre to exactly the fixed device latitude at zoom 14.
		Boss.click(shown, R.id.loaction_imageview);
		BaiduMap map = map(shown);
		Boss.waitFor(() -> map.getMapStatus().target.latitude == LAT && map.getMapStatus().zoom == 14f);
	}

	@Test
	public void aUserShowsWithTheirLevelIcon() throws Exception {
		String name = "u" + Boss.newPhone();
		Boss.player(name, LAT + 0.04, LNG);
		Boss.logIn();
		Activity friend = Boss.start(FriendDetailActivity.class, new Intent().putExtra("name", name).putExtra("position", "friend"));
		Boss.waitFor(() -> name.equals(text(friend, R.id.single_friend_id)));
		Boss.click(friend, R.id.single_friend_location_map);
		MapLocationActivity shown = Boss.start(MapLocationActivity.class, Boss.nextStarted());
		assertShown(shown, "用户位置", PersonItemView.class, LAT + 0.04);
		// In user mode the tv_kuangre view is hidden.
		assertEquals(View.GONE, shown.findViewById(R.id.tv_kuangre).getVisibility());
		// For a user, the marker's icon is a bitmap rather than the empty default.
		assertTrue(((Marker) map(shown).getOverlays().get(0)).getIcon().getBitmap() != null);
	}
}
