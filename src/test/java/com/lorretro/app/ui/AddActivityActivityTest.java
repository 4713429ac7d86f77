/*
 * Drives AddActivityActivity to publish an activity (acid 0) and to edit one (an existing acid).
 * Fields are filled the way a user would: typing, turning the TimeDialog wheels, and picking a
 * position and pictures with the helpers from AddPlaceActivityTest. Each submit either stops at
 * one validation toast or ends with done, which returns the detail intent that was started. The
 * tests then read the stored activity back with Boss.call, so the checks cover what the server
 * received, including how times and fields are sent.
 */
package com.lorretro.app.ui;

import static com.lorretro.app.Boss.NEXT_YEAR;
import static com.lorretro.app.Boss.session;
import static com.lorretro.app.Boss.text;
import static com.lorretro.app.ui.AddPlaceActivityTest.done;
import static com.lorretro.app.ui.AddPlaceActivityTest.pick;
import static com.lorretro.app.ui.AddPlaceActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.view.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing an activity and editing one, with times, position and pictures as a user gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class AddActivityActivityTest {

	/** Turns the wheels of the TimeDialog that tapping field opens, and confirms. */
	static void pickTime(Activity screen, int field, int year, int month, int day, int hour) {
		// Tapping the field opens the wheel popup. The latest popup is taken to be that dialog.
		Boss.click(screen, field);
		PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) wheels.getContentView().findViewById(R.id.year)).setCurrentItem(year - 2014);
		((WheelView) wheels.getContentView().findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) wheels.getContentView().findViewById(R.id.day)).setCurrentItem(day - 1);
		((WheelView) wheels.getContentView().findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) wheels.getContentView().findViewById(R.id.mins)).setCurrentItem(30);
		// The minute wheel is always set to 30, so every picked time ends in ":30:00": hour 8
		// becomes "8:30:00". performClick returns true only if the confirm button has a listener,
		// and the popup must be closed afterwards.
		assertTrue(wheels.getContentView().findViewById(R.id.btn).performClick());
		assertTrue(!wheels.isShowing());
	}

	@Test
	public void eachMissingFieldHasItsMessageAndAMissingLimitNone() {
		// acid 0 opens the screen for a new activity.
		AddActivityActivity add = Boss.start(AddActivityActivity.class, new Intent().putExtra("acid", 0));
		// fields[i] pairs with next[i]: after filling fields[i], submit names the next field still
		// missing, which walks the validation order. add_activity_end_time holds the end time, and
		// add_activity_end_time_edit is the enrolment deadline, since filling it moves on to the
		// coordinate message.
		int[] fields = { R.id.add_activity_title_edit, R.id.add_activity_begin_time_edit, R.id.add_activity_end_time,
				R.id.add_activity_group_location_edit, R.id.add_activity_end_time_edit };
		String[] next = { "请输入活动开始时间", "请输入活动结束时间", "请输入活动集合地点", "请输入报名截至时间", "请定位活动集合坐标" };
		for (int i = 0; i < fields.length; i++) {
			// Typing skips the wheels, so the same date string serves every field, the title
			// included.
			Boss.type(add, fields[i], NEXT_YEAR + "-1-1 9:0:00");
			Boss.click(add, R.id.add_activity_textview);
			assertEquals(next[i], ShadowToast.getTextOfLatestToast());
		}
		Boss.click(add, R.id.add_activity_coordinate);
		// The coordinate screen is not run. Its result is delivered straight to the activity with
		// latitude and longitude extras.
		shadowOf(add).receiveResult(Boss.nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("latitude", 40.0).putExtra("longitude", 116.3));
		Boss.click(add, R.id.add_activity_textview);
		assertEquals("请输入活动介绍", ShadowToast.getTextOfLatestToast());
		Boss.type(add, R.id.add_activity_description_edit, "介绍");
		Boss.click(add, R.id.add_activity_textview);
		// Six toasts: five from the loop and one for the description. Submitting without a person
		// limit adds none.
		assertEquals(fields.length + 1, ShadowToast.shownToastCount());
		Boss.type(add, R.id.add_activity_need_person_edit, "5");
		Boss.click(add, R.id.add_activity_textview);
		// Once the limit is given, the missing picture is the next check.
		assertEquals("请添加活动图片!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publishWithTimesPositionAndPicture() throws Exception {
		Boss.logIn();
		AddActivityActivity add = Boss.start(AddActivityActivity.class, new Intent().putExtra("acid", 0));
		assertEquals("发布活动", text(add, R.id.header_title));
		Boss.click(add, R.id.add_activity_textview);
		assertEquals("请输入活动标题", ShadowToast.getTextOfLatestToast());

		Boss.type(add, R.id.add_activity_title_edit, "环湖骑行");
		// The wheels start at now; real name and mobile are asked, the user leaves out the mobile.
		Boss.click(add, R.id.add_activity_begin_time_edit);
		// Confirming untouched wheels writes the current time. Its year is NEXT_YEAR - 1, the year
		// the wheels open on.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn).performClick());
		assertTrue(text(add, R.id.add_activity_begin_time_edit).startsWith((NEXT_YEAR - 1) + "-"));
		assertTrue(((android.widget.CheckBox) add.findViewById(R.id.add_activity_real_name)).isChecked());
		add.findViewById(R.id.add_activity_mobile).performClick();
		pickTime(add, R.id.add_activity_begin_time_edit, NEXT_YEAR, 6, 2, 8);
		// Times are written unpadded: month 6, day 2, hour 8.
		assertEquals(NEXT_YEAR + "-6-2 8:30:00", text(add, R.id.add_activity_begin_time_edit));
		// The end time is set before the start on purpose, to trigger the order check on the first
		// submit.
		pickTime(add, R.id.add_activity_end_time, NEXT_YEAR, 6, 1, 17);
		Boss.type(add, R.id.add_activity_group_location_edit, "颐和园东门");
		pickTime(add, R.id.add_activity_end_time_edit, NEXT_YEAR, 5, 30, 12);

		pick(add, R.id.add_activity_coordinate, 40.0, 116.27);
		// After a pick, the button shows the coordinates it got.
		assertEquals("重新定位   40.0,116.27", text(add, R.id.add_activity_coordinate));

		Boss.type(add, R.id.add_activity_description_edit, "沿湖骑行二十公里");
		Boss.type(add, R.id.add_activity_need_person_edit, "12");
		Boss.type(add, R.id.add_activity_phone_edit, "13700001234");
		picture(add);
		Boss.click(add, R.id.add_activity_textview);
		// The time order is checked only after every field is present.
		assertEquals("活动结束时间不能早于开始时间!", ShadowToast.getTextOfLatestToast());
		pickTime(add, R.id.add_activity_end_time, NEXT_YEAR, 6, 2, 17);
		Boss.click(add, R.id.add_activity_textview);

		// done yields the ActivityDetailActivity intent. Its activityId extra is the new
		// activity's id.
		int acid = done(add, "您的活动发布成功，请等待系统审核。", ActivityDetailActivity.class).getIntExtra("activityId", 0);
		JSONObject stored = Boss.call("activity/getActivity", "acid", "" + acid, "sessionId", session());
		assertEquals("环湖骑行", stored.getString("name"));
		// The server returns times zero-padded, though they were sent unpadded.
		assertEquals(NEXT_YEAR + "-06-02 08:30:00", stored.getString("starttime"));
		assertEquals(NEXT_YEAR + "-05-30 12:30:00", stored.getString("deadline"));
		assertEquals(40.0, stored.getDouble("latitude"), 0);
		assertEquals(1, stored.getJSONArray("upPicturesGroup").length());
		// Only the first flag is set: real name stayed checked and mobile was cleared.
		assertEquals("1,0,0,0,0,0,0,0", stored.getString("signinfo"));
		// ifICreate is 1 because the session is the publisher's.
		assertEquals(1, stored.getInt("ifICreate"));
	}

	@Test
	public void editAnActivityWithoutPicturesThenWithOne() throws Exception {
		Boss.logIn();
		// No pictures, and signinfo flags at positions 0, 1 and 3. The screen loads those flags
		// into its checkboxes, the sex box among them.
		int acid = Boss.publish("activity", session(), "晨跑", 39.99, 116.35, "picsrc", "", "signinfo", "1,1,0,1,0,0,0,0");
		AddActivityActivity edit = Boss.start(AddActivityActivity.class, new Intent().putExtra("acid", acid));
		GridView grid = edit.findViewById(R.id.add_list_image_GridView);
		// The grid adapter is set only after the stored activity has loaded, so its presence marks
		// the end of the load.
		Boss.waitFor(() -> grid.getAdapter() != null);
		assertEquals("晨跑", text(edit, R.id.add_activity_title_edit));
		assertEquals("修改", text(edit, R.id.add_activity_textview));
		assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.add_activity_sex)).isChecked());
		// One cell even with no pictures. Since submit still asks for a picture, that cell is not
		// a picture.
		assertEquals(1, grid.getAdapter().getCount());
		Boss.click(edit, R.id.add_activity_textview);
		assertEquals("请添加活动图片!", ShadowToast.getTextOfLatestToast());
		picture(edit);
		Boss.type(edit, R.id.add_activity_title_edit, "晨跑十公里");
		Boss.click(edit, R.id.add_activity_textview);
		assertEquals(acid, done(edit, "您的活动修改成功，请等待系统审核。", ActivityDetailActivity.class).getIntExtra("activityId", 0));
		// Read without a session, which is enough to fetch the name.
		assertEquals("晨跑十公里", Boss.call("activity/getActivity", "acid", "" + acid).getString("name"));

		AddActivityActivity again = Boss.start(AddActivityActivity.class, new Intent().putExtra("acid", acid));
		GridView pictures = again.findViewById(R.id.add_list_image_GridView);
		Boss.waitFor(() -> pictures.getAdapter() != null);
		// Two cells: the one stored picture plus the cell that was there when empty.
		assertEquals(2, pictures.getAdapter().getCount());
		Boss.type(again, R.id.add_activity_need_person_edit, "30");
		Boss.click(again, R.id.add_activity_textview);
		done(again, "您的活动修改成功，请等待系统审核。", ActivityDetailActivity.class);
		JSONObject stored = Boss.call("activity/getActivity", "acid", "" + acid);
		assertEquals(30, stored.getInt("limitnum"));
		// Still one picture, so a save that leaves the pictures alone keeps them.
		assertEquals(1, stored.getJSONArray("upPicturesGroup").length());
	}
}
