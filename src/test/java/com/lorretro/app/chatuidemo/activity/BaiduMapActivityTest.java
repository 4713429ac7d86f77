/*
 * Drives the map location picker. A tap on the map drops a marker, and tapping that marker
 * finishes the screen with RESULT_OK and the position and address as extras. One test checks that
 * the address is a published place's address at the tapped spot and a city name elsewhere. The
 * other, started with a tag extra instead of index, checks that a tap adds no overlay.
 */
package com.lorretro.app.chatuidemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.lorretro.app.Boss;
import com.lorretro.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat location picker, started with its extras: a picked position comes back with its address. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest {

	private static Intent pick(BaiduMapActivity screen, double lat, double lng) {
		BaiduMap map = ((MapView) screen.findViewById(R.id.loaction_baidu_map)).getMap();
		map.clickMap(new LatLng(lat, lng));
		// The first overlay is the marker the tap dropped; clickMarker returning true means the
		// tap was handled.
		assertTrue(map.clickMarker((Marker) map.getOverlays().get(0)));
		// The screen finishes on a later looper turn, so the result is read only after the wait.
		Boss.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent();
	}

	@Test
	public void aPickedPositionComesBackWithTheAddressOfWhatIsThereOrTheNearestCity() throws Exception {
		String sid = Boss.register(Boss.newPhone(), "b" + Boss.newPhone(), "secret1");
		// Publishing fills the place's address from its name, and that is the address the first
		// pick expects.
		Boss.publish("place", sid, "西湖球场", 30.2500, 120.1400);

		// The tapped point is 0.0001 degrees from the place in each direction.
		Intent picked = pick(Boss.start(BaiduMapActivity.class, new Intent().putExtra("index", "0")), 30.2501, 120.1401);
		assertEquals(30.2501, picked.getDoubleExtra("latitude", 0), 0);
		assertEquals(120.1401, picked.getDoubleExtra("longitude", 0), 0);
		assertEquals("地址西湖球场", picked.getStringExtra("address"));

		// Far from any published place, the address falls back to a city name.
		picked = pick(Boss.start(BaiduMapActivity.class, new Intent().putExtra("index", "0")), 30.6, 114.2);
		assertEquals("武汉市", picked.getStringExtra("address"));
	}

	@Test
	public void withoutPickingATapDropsNoMarker() {
		BaiduMapActivity screen = Boss.start(BaiduMapActivity.class, new Intent().putExtra("tag", 5));
		BaiduMap map = ((MapView) screen.findViewById(R.id.loaction_baidu_map)).getMap();
		map.clickMap(new LatLng(30.2, 120.1));
		assertEquals(0, map.getOverlays().size());
		// This header title is the one shown in this mode.
		assertEquals("位置坐标", ((android.widget.TextView) screen.findViewById(R.id.header_title)).getText().toString());
	}
}
