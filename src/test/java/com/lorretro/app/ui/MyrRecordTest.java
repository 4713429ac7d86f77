/*
 * Checks the screen listing what the logged-in user has published. Records created through
 * Boss.publish are fetched into the list newest first. Each row shows the record's name and an
 * edit action worded for its kind, and tapping that action starts the edit screen for that kind.
 * Two further tests cover an empty history, which is reported only by a toast, and a row view
 * recycled from a record with a picture.
 */
package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyrRecordTest {

	@Test
	public void listsWhatIPublishedAndOpensItsEditScreen() throws Exception {
		// Log in first, because publish takes the session that this login creates.
		Boss.logIn();
		Boss.publish("place", Boss.session(), "西山球场", 39.98, 116.3);
		Boss.publish("activity", Boss.session(), "周末篮球", 39.98, 116.3);
		Boss.publish("biz", Boss.session(), "运动用品店", 39.98, 116.3);
		MyrRecord screen = Boss.start(MyrRecord.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.jilu_list);
		// The list fills asynchronously, so wait until all three rows are there before reading any
		// of them.
		Boss.waitFor(() -> list.getCount() == 3);
		assertEquals("运动用品店 修改商家", row(list, 0));
		assertEquals("周末篮球 修改活动", row(list, 1));
		assertEquals("西山球场 修改场所", row(list, 2));
		// Row 2 holds the place, which was published first and so is listed last; a new record
		// shows as not yet reviewed.
		assertEquals("审核状态: 未审核", Boss.text(Boss.row(list, 2), R.id.myrecor_9));
		Boss.row(list, 2).findViewById(R.id.fufe_action).performClick();
		Intent edit = Boss.nextStarted();
		assertEquals(AddPlaceActivity.class.getName(), edit.getComponent().getClassName());
		// The pid extra is checked against the backend, so it must be this place's id, not just a
		// non-zero number; a missing extra would default to 0.
		assertEquals("西山球场", Boss.call("place/getPlace", "pid", "" + edit.getIntExtra("pid", 0)).getString("name"));
		Boss.row(list, 0).findViewById(R.id.fufe_action).performClick();
		assertEquals(AddSellerActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());
	}

	@Test
	public void nothingPublishedSaysSo() throws Exception {
		Boss.logIn();
		Boss.start(MyrRecord.class, new Intent());
		Boss.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您还未发布过任何记录!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Joins the name and the action label with one space, so the place row reads "西山球场 修改场所".
	 */
	private static String row(ListView list, int i) {
		return Boss.text(Boss.row(list, i), R.id.myrecor_1) + " " + Boss.text(Boss.row(list, i), R.id.fufe_action);
	}

	/** A record without pictures drawn in a row that showed a picture shows none. */
	@Test
	public void aRecordWithoutPicturesShowsNoneInARecycledRow() throws Exception {
		Boss.logIn();
		// An empty picsrc gives the record no pictures.
		Boss.publish("place", Boss.session(), "东山球场", 39.98, 116.3, "picsrc", "");
		MyrRecord screen = Boss.start(MyrRecord.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.jilu_list);
		Boss.waitFor(() -> list.getCount() == 1);
		View row = Boss.row(list, 0);
		ImageView picture = (ImageView) row.findViewById(R.id.activity_image);
		// Put a drawable in the row, as if it still showed an earlier record's picture.
		picture.setImageResource(R.drawable.default_img);
		// Rebind position 0 into that same view, the way ListView reuses a scrolled-away row.
		list.getAdapter().getView(0, row, list);
		assertNull(picture.getDrawable());
	}
}
