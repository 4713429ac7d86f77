/*
 * Checks the application's location handling against the backend. A fix is supplied through system
 * properties and one looper idle. Then, with a member logged in, each cycle sets a new latitude
 * and advances the main looper's clock by three minutes, after which another member's nearby
 * search must show the new latitude. The after-hook clears the properties so later tests start
 * without a fix.
 */
package com.lorretro.app.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorretro.app.Boss;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application's location: each fix sets position and city; a member's position is reported each cycle. */
@RunWith(RobolectricTestRunner.class)
public class DGApplicationTest {

	@After
	public void unfix() {
		Boss.away();
		System.clearProperty("boss.city");
	}

	/** The position of this member the backend replacement gives another member near it, or -1. */
	private static double reported(String viewer, String name, double lat) {
		try {
			return position(viewer, name, lat);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static double position(String viewer, String name, double lat) throws Exception {
		// Searches as the viewer within range 100 of lat at the test's fixed longitude for sport
		// 1; returns -1 when the member's name is not listed.
		JSONArray near = Boss.call("user/searchnearbyplayerslimitdist", "sessionid", viewer, "latitude", "" + lat,
				"longitude", "114.0579", "range", "100", "spcid", "1").getJSONArray("nearbyusers");
		for (int i = 0; i < near.length(); i++) {
			if (name.equals(near.getJSONObject(i).getString("name"))) {
				return near.getJSONObject(i).getDouble("latitude");
			}
		}
		return -1;
	}

	private static void cycle(double lat) {
		System.setProperty("boss.latitude", "" + lat);
		// idleFor moves the looper clock ahead three minutes and runs whatever comes due; the
		// longitude property keeps its earlier value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
	}

	@Test
	public void aFixSetsPositionAndCityAndEveryCycleReportsAMembersPosition() throws Exception {
		Boss.standAt(22.5431, 114.0579);
		System.setProperty("boss.city", "深圳");
		// Idling with no sleep lets the posted fix reach the application.
		Boss.idle(0);
		DGApplication app = DGApplication.getInstance();
		assertEquals(22.5431, app.latitude, 0);
		assertEquals(114.0579, app.longitude, 0);
		assertEquals("深圳", app.getCity());

		String name = Boss.logIn();
		// The viewer is a second registered member whose session is used only for searching; the
		// device stays logged in as the first member.
		String viewer = Boss.register(Boss.newPhone(), "v" + Boss.newPhone(), "secret1");
		cycle(22.5441);
		assertEquals(22.5441, app.latitude, 0);
		assertEquals("深圳", app.getUserEntity().getCity());
		// Waits instead of asserting once, because the report reaches the backend from a
		// background thread.
		Boss.waitFor(() -> reported(viewer, name, 22.5441) == 22.5441);

		cycle(22.5451);
		Boss.waitFor(() -> reported(viewer, name, 22.5451) == 22.5451);
	}
}
