/*
 * Tests the title-certification screen. Three cascading pickers (sport, kind, level) choose a
 * level to apply for, a list shows the member's own levels per sport, and a check box in each
 * level marks the one shown on the map. open() goes through the profile's row and waits for both
 * the level list and the third picker to fill. choose() and box() reach into the picker dialog and
 * into the list rows, so they depend on the layout ids and child order shown. The main test
 * applies with two proof pictures, approves the level on the backend, then moves the map mark and
 * reads the result back through user/getprofile.
 */
package com.lorretro.app.ui.user;

import static com.lorretro.app.Boss.session;
import static com.lorretro.app.Boss.text;
import static com.lorretro.app.ui.user.PersonalDataActivityTest.galleryPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 申请称号认证: the pickers, own levels and the one shown on the map, the application with a proof picture. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoCertificationLevelActivityTest {

	/**
	 * Needs a logged-in member, because reopen() does not log in. It waits on both conditions,
	 * since the list adapter and the picker texts can be filled at different times.
	 */
	static UserInfoCertificationLevelActivity open() {
		UserInfoActivity info = UserInfoActivityTest.reopen();
		Boss.click(info, R.id.user_info_certification_level);
		UserInfoCertificationLevelActivity level = Boss.start(UserInfoCertificationLevelActivity.class, Boss.nextStarted());
		ListView levels = (ListView) level.findViewById(R.id.mylistview);
		Boss.waitFor(() -> levels.getAdapter() != null && !text(level, R.id.certification_level_spinner3).isEmpty());
		return level;
	}

	/**
	 * Every picker opens a dialog whose item list is lv_select_item; choosing means performing an
	 * item click at that place in the latest dialog.
	 */
	static void choose(UserInfoCertificationLevelActivity level, int picker, int position) {
		Boss.click(level, picker);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_item)).performItemClick(null, position, 0);
	}

	/** The map-icon check box of the level at this place in the first sport's row. */
	static CheckBox box(UserInfoCertificationLevelActivity level, int position) {
		// Builds a fresh view for adapter row 0 instead of reading the on-screen child, so the
		// result shows the adapter's current data. Inside info_l1 each level is a group whose
		// third child (index 2) is the check box.
		ListView levels = (ListView) level.findViewById(R.id.mylistview);
		View row = levels.getAdapter().getView(0, null, levels);
		return (CheckBox) ((ViewGroup) ((ViewGroup) row.findViewById(R.id.info_l1)).getChildAt(position)).getChildAt(2);
	}

	@Test
	public void appliesWithAProofPictureThenShowsTheGrantedLevelOnTheMap() throws Exception {
		String name = Boss.logIn();
		UserInfoCertificationLevelActivity level = open();
		assertEquals("篮球", text(level, R.id.certification_level_spinner1));
		assertEquals("全场篮球", text(level, R.id.certification_level_spinner2));
		assertEquals("全场篮球初级", text(level, R.id.certification_level_spinner3));
		assertEquals(1, ((ListView) level.findViewById(R.id.mylistview)).getAdapter().getCount());
		// A new member's only level starts as the one shown on the map.
		assertTrue(box(level, 0).isChecked());

		// Choosing place 1 in the kind picker (三人篮球) must reset the level picker to that kind's
		// first level, 初级. Place 1 in the level picker then gives 中级.
		choose(level, R.id.certification_level_spinner2, 1);
		assertEquals("三人篮球初级", text(level, R.id.certification_level_spinner3));
		choose(level, R.id.certification_level_spinner3, 1);
		assertEquals("三人篮球中级", text(level, R.id.certification_level_spinner3));
		// Tapping the first proof slot must ask the system document picker for any image type.
		Boss.click(level, R.id.img_one);
		Intent pick = Boss.nextStarted();
		assertEquals("image/*", pick.getType());
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		shadowOf(level).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
		Boss.click(level, R.id.img_to);
		// The second slot is filled with a plain media content URI, so each slot gets its own
		// result.
		shadowOf(level).receiveResult(Boss.nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/0")));
		Boss.type(level, R.id.et, "打了五年三人篮球");
		Boss.click(level, R.id.bt_phonefind_second);
		// Submitting closes the screen once the backend accepts the application; the toast
		// confirms it.
		Boss.waitFor(level::isFinishing);
		assertEquals("申请成功,后台审核中...", ShadowToast.getTextOfLatestToast());

		// Grants the applied level on the test backend by its admin address. The stream is opened
		// and closed only to send the request.
		new URL("http://api.service.example/admin/approvelevel?name=" + name + "&splid=1122").openStream().close();
		UserInfoCertificationLevelActivity again = open();
		// After the grant, the new level is a second entry in the first sport's row and is not on
		// the map yet.
		assertFalse(box(again, 1).isChecked());
		box(again, 1).performClick();
		// Only one level may be on the map at once, so checking the second one must clear the
		// first. The backend must agree: display is 0 for the first level and 1 for the second,
		// and sportLevelName names the new one.
		Boss.waitFor(() -> box(again, 1).isChecked() && !box(again, 0).isChecked());
		JSONObject profile = Boss.call("user/getprofile", "sessionid", session());
		assertEquals("三人篮球中级", profile.getJSONObject("userInfo").getString("sportLevelName"));
		JSONArray levels = profile.getJSONArray("userSportLevel").getJSONObject(0).getJSONArray("sportlevelinfos");
		assertEquals(0, levels.getJSONObject(0).getInt("display"));
		assertEquals(1, levels.getJSONObject(1).getInt("display"));
	}

	@Test
	public void choosingAnotherHobbyResetsTheLowerPickers() throws Exception {
		Boss.logIn();
		// Two preferred sports make the first picker offer two entries; place 1 there is expected
		// to be 羽毛球.
		Boss.call("user/saveuserpreferedsports", "sessionid", session(), "spcids", "1,3");
		UserInfoCertificationLevelActivity level = open();
		// The kind picker is moved first, so that changing the sport afterwards has something to
		// reset. The kind and level pickers must go back to the new sport's first entries, and the
		// level picker must be visible.
		choose(level, R.id.certification_level_spinner2, 1);
		choose(level, R.id.certification_level_spinner1, 1);
		assertEquals("羽毛球", text(level, R.id.certification_level_spinner1));
		assertEquals("单打", text(level, R.id.certification_level_spinner2));
		assertEquals("单打初级", text(level, R.id.certification_level_spinner3));
		assertEquals(View.VISIBLE, level.findViewById(R.id.certification_level_spinner3).getVisibility());
	}

	/** A sport's row drawn again for a sport with more levels shows them all. */
	@Test
	public void aRecycledSportRowShowsEachLevelOfItsSport() throws Exception {
		String name = Boss.logIn();
		Boss.call("user/saveuserpreferedsports", "sessionid", session(), "spcids", "1,3");
		// Applies and approves directly on the backend, so the first sport ends with two levels
		// while the second sport keeps one.
		Boss.call("user/userapplylevel", "sessionid", session(), "splid", "1122", "spcid", "112", "reason", "三人篮球");
		new URL("http://api.service.example/admin/approvelevel?name=" + name + "&splid=1122").openStream().close();
		ListView levels = (ListView) open().findViewById(R.id.mylistview);
		assertEquals(2, levels.getAdapter().getCount());
		// Row 1's view is passed in as the convert view for row 0, as a scrolling list would
		// recycle it. The reused container must end with exactly the two levels of row 0's sport,
		// not the one it held before.
		View row = levels.getAdapter().getView(0, levels.getAdapter().getView(1, null, levels), levels);
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.info_l1)).getChildCount());
	}
}
