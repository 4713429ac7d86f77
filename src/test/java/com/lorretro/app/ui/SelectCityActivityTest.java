/*
 * Tests city choice end to end against the backend replacement driven through Boss: the left menu
 * opens SelectCityActivity with the current city, and a choice updates DGApplication, the menu
 * label and the map. The first test then checks the map's return button and the "my location"
 * action, which undoes the choice and brings back the located city. The second test checks the
 * letter blade, the search filter and its blank no-match row. The helpers row and choose find a
 * city by name in the list adapter, so the tests never depend on fixed positions.
 */
package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.City;
import com.lorretro.app.widget.DGMapFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing a city (list, letter index, search), the map using it, and going back to my location. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

	/**
	 * Scans the adapter in order and returns the first position whose City name equals the given
	 * one, or -1 when no row matches.
	 */
	static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((City) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clicks the row with a null view and id 0, which is enough to run the list's item listener,
	 * and returns the same activity so callers can chain isFinishing().
	 */
	static SelectCityActivity choose(SelectCityActivity select, String name) {
		ListView list = (ListView) select.findViewById(R.id.select_city_listView);
		// A missing name gives position -1, which is passed to performItemClick unchanged.
		list.performItemClick(null, row(list, name), 0);
		return select;
	}

	@Test
	public void aCityChosenInTheMenuCentresTheMapAndMyLocationGoesBack() throws Exception {
		// The registered user's session id becomes the publisher of a place in Shanghai, so the
		// place map later has a marker there.
		String sid = Boss.register(Boss.newPhone(), "c" + Boss.newPhone(), "secret1");
		Boss.publish("place", sid, "外滩球场", 31.2314, 121.4737);
		Boss.logIn();
		MainActivity main = Boss.start(MainActivity.class, new Intent());
		Boss.click(main, R.id.rl_leftmenu_city);
		Intent asked = Boss.nextStarted();
		// The menu passes the current city under the extra "chengshi", and it is 北京 before any
		// choice.
		assertEquals("北京", asked.getStringExtra("chengshi"));
		// Choosing a city must finish the picker at once; the picker is started from the very
		// intent the menu sent.
		assertTrue(choose(Boss.start(SelectCityActivity.class, asked), "上海").isFinishing());
		DGApplication app = DGApplication.getInstance();
		assertEquals("上海", app.getCity());
		// The menu label in MainActivity updates without restarting MainActivity.
		assertEquals("上海", ((TextView) main.findViewById(R.id.tv_chengshi)).getText().toString());

		((RadioButton) main.findViewById(R.id.main_footbar_place)).setChecked(true);
		((RadioButton) main.findViewById(R.id.main_secheader_map)).setChecked(true);
		// Lets the posted tab and map work run before the map is read.
		Boss.idle(0);
		BaiduMap map = ((MapView) main.findViewById(R.id.main_baidu_map)).getMap();
		DGMapFragmentTest.marker(map, 31.2314, 121.4737);
		// The map centres on 31.2304, not on the place's own 31.2314, so this tells the chosen
		// city's centre apart from the marker's position.
		assertEquals(31.2304, map.getMapStatus().target.latitude, 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.select_imageview).getVisibility());
		// Keeps the last overlay whose extra info is null; the test only needs at least one such
		// overlay to be on the map.
		Overlay city = null;
		for (Overlay o : map.getOverlays()) {
			city = o.getExtraInfo() == null ? o : city;
		}
		assertNotNull(city);

		// Moves the map far away first, so the wait below can only pass if the button moves it
		// back.
		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30, 120)));
		Boss.click(main, R.id.select_imageview);
		Boss.waitFor(() -> map.getMapStatus().target.latitude == 31.2304);

		Boss.click(main, R.id.rl_leftmenu_city);
		SelectCityActivity select = Boss.start(SelectCityActivity.class, Boss.nextStarted());
		// The picker shows the chosen city, 上海, as the current location text.
		assertEquals("上海", ((TextView) select.findViewById(R.id.location_textview)).getText().toString());
		Boss.click(select, R.id.my_location);
		// "My location" clears the chosen-city flag, and the label reads 定位中 until locating
		// completes and it becomes 北京.
		assertFalse(app.isSelectCity());
		assertEquals("定位中", ((TextView) main.findViewById(R.id.tv_chengshi)).getText().toString());
		Boss.waitFor(() -> "北京".equals(((TextView) main.findViewById(R.id.tv_chengshi)).getText().toString()));
		assertEquals(39.983672, app.latitude, 0);
	}

	@Test
	public void theLetterIndexAndTheSearchFindACity() throws Exception {
		// The picker is opened directly, without the menu, and given 北京 as the current city.
		SelectCityActivity select = Boss.start(SelectCityActivity.class, new Intent().putExtra("chengshi", "北京"));
		ListView list = (ListView) select.findViewById(R.id.select_city_listView);
		View blade = select.findViewById(R.id.mLetterListView);
		// y is the middle of band 19.5 out of 27 equal bands, which is the twentieth band, the one
		// after the 19 labels in "#ABCDEFGHIJKLMNOPQR"; the band for S, whose first city is 三亚.
		float y = blade.getHeight() * ("#ABCDEFGHIJKLMNOPQRS".length() - 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		blade.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		Boss.idle(0);
		// The touch must scroll the list so that 三亚's row is the first visible one.
		assertEquals(row(list, "三亚"), list.getFirstVisiblePosition());

		// Search matches initials: "SZ" leaves 2 cities, and the character 深 narrows that to 1.
		Boss.type(select, R.id.search_editer, "SZ");
		assertEquals(2, list.getAdapter().getCount());
		Boss.type(select, R.id.search_editer, "深");
		assertEquals(1, list.getAdapter().getCount());
		// Nothing matches: one blank row, which chooses nothing.
		Boss.type(select, R.id.search_editer, "XYZ");
		assertEquals(" ", ((City) list.getAdapter().getItem(0)).getName());
		list.performItemClick(null, 0, 0);
		// The blank row must not finish the picker.
		assertFalse(select.isFinishing());
		Boss.type(select, R.id.search_editer, "深");
		assertTrue(choose(select, "深圳").isFinishing());
		// The choice stores the city's latitude, 22.5431, and sets the chosen-city flag that "my
		// location" clears.
		assertEquals(22.5431, DGApplication.getInstance().latitude, 0);
		assertTrue(DGApplication.getInstance().isSelectCity());
	}
}
