/*
 * Robolectric tests of two map rules, AbsDGMapFragment.getScale's range for a zoom level, and the
 * distance text that PersonItemView and PlaceItemView show. Each card is built from an entity
 * holding only the fields the card needs and its distance view is read back.
 */
package com.lorretro.app.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lorretro.app.R;
import com.lorretro.app.bean.PlaceEntity;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.view.PersonItemView;
import com.lorretro.app.view.PlaceItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the map rests on: the range from the zoom level, and the distances the cards show. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	@Test
	public void theScaleFollowsTheZoomFromStreetToCountry() {
		// The range stops at 200 for zoom 16 and above, and grows as the zoom drops: 500 at 15,
		// 1000 at 14, 20000 at 10, 2000000 at 3.
		assertEquals(200, AbsDGMapFragment.getScale(19));
		assertEquals(200, AbsDGMapFragment.getScale(16));
		assertEquals(500, AbsDGMapFragment.getScale(15));
		assertEquals(1000, AbsDGMapFragment.getScale(14));
		assertEquals(20000, AbsDGMapFragment.getScale(10));
		assertEquals(2000000, AbsDGMapFragment.getScale(3));
	}

	private static String personDistance(int dis) {
		UserEntity user = new UserEntity();
		user.setDistance(dis);
		user.setBirthday(0);
		View card = new PersonItemView(RuntimeEnvironment.getApplication(), user);
		return ((TextView) card.findViewById(R.id.place_distance_textview)).getText().toString();
	}

	private static String placeDistance(int dis) {
		PlaceEntity place = new PlaceEntity();
		place.setDis(dis);
		place.setPicsrc("");
		View card = new PlaceItemView(RuntimeEnvironment.getApplication(), place);
		return ((TextView) card.findViewById(R.id.place_distance_textview)).getText().toString();
	}

	@Test
	public void distancesShowInMetresBelowAKilometreAndWholeKilometresAbove() {
		// -1 shows the offline text; below 1000 metres shows metres, and above it whole kilometres
		// rounded down, so 1999 gives 1 and 12500 gives 12.
		assertEquals("不在线", personDistance(-1));
		assertEquals("0米", personDistance(0));
		assertEquals("999米", personDistance(999));
		assertEquals("1千米", personDistance(1999));
		assertEquals("12千米", personDistance(12500));
		// Place cards keep the same rule: 2000 gives 2 kilometres.
		assertEquals("999米", placeDistance(999));
		assertEquals("2千米", placeDistance(2000));
	}
}
