/*
 * Tests the personal data screen, opened from the user info screen, against the server: loading a
 * profile, picking a birthday, setting an avatar, saving, the field checks and skipping.
 * MediaStoreProvider answers the "media" authority with pictures kept in a static map. pickAndCrop
 * answers the screen's gallery or camera request, runs CropImageActivity and hands its result
 * back, so the screen's own result handling is what gets exercised.
 */
package com.lorretro.app.ui.user;

import static com.lorretro.app.Boss.profile;
import static com.lorretro.app.Boss.session;
import static com.lorretro.app.Boss.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.ui.CropImageActivity;
import com.lorretro.app.ui.MainActivity;
import com.lorretro.app.utils.Constant;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 个人资料: load, checks, birthday, avatar by gallery and crop, save, skip. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataActivityTest {

	/** A small real picture (JPEG) at this place. */
	static File picture(File file) throws Exception {
		// Creates any missing folders first, because ImageIO.write does not create them.
		file.getParentFile().mkdirs();
		// A 120 by 90 RGB image with one red pixel, written as JPEG, gives the screens a real
		// picture to decode.
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		img.setRGB(10, 10, Color.RED.getRGB());
		ImageIO.write(img, "jpg", file);
		return file;
	}

	/** Clicks a button of the popup shown last (TakePhotosDialog, UpdatePhotosDialog), the media store ready. */
	static void popupClick(int button) {
		// The provider is registered before the click because the chosen button may start a
		// request that reads from the media store.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button)
				.performClick();
	}

	/** The device's media store: pictures by content address, with their file (DATA); scans camera output. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static and shared by every instance and helper. It maps each content address to a file
		 * path, and its size sets the next id.
		 */
		static final Map<Uri, String> IMAGES = new HashMap<Uri, String>();

		/** Puts a picture in the gallery; gives its content address. */
		static Uri add(File file) {
			// Ids count up from 1: with two pictures already stored, the next one gets
			// ".../images/media/3".
			Uri uri = Uri.parse("content://media/external/images/media/" + (IMAGES.size() + 1));
			IMAGES.put(uri, file.getPath());
			return uri;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Treats arg as a file path, registers it like a gallery picture, and returns its new
			// address under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Always answers one row with just the DATA column, whatever projection is asked. That
			// row holds the path stored for the address, or null if the address is unknown.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { IMAGES.get(uri) });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the stored file read-only; insert, delete and update here change nothing.
			return ParcelFileDescriptor.open(new File(IMAGES.get(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A new picture in the gallery. */
	static Uri galleryPicture() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		return MediaStoreProvider.add(picture(File.createTempFile("gallery", ".jpg")));
	}

	/** Answers the gallery or camera the screen started with a picture, then saves it in the crop screen. */
	static void pickAndCrop(Activity screen) throws Exception {
		Intent pick = Boss.nextStarted();
		// A gallery request is answered with the picture's address as the result data. A camera
		// request gets no data, so the picture must already be at image.jpg in external storage
		// before the result arrives.
		if (Intent.ACTION_GET_CONTENT.equals(pick.getAction())) {
			shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
			picture(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
			shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, null);
		}
		Intent crop = Boss.nextStarted();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		CropImageActivity cropper = Boss.start(CropImageActivity.class, crop);
		Boss.click(cropper, R.id.gl_modify_avatar_save);
		// The crop screen's own result code and data are passed back as the answer to the crop
		// request; this is how the edited picture reaches the screen.
		shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	static PersonalDataActivity open() {
		UserInfoActivity info = UserInfoActivityTest.reopen();
		Boss.click(info, R.id.user_info_personaldata);
		PersonalDataActivity data = Boss.start(PersonalDataActivity.class, Boss.nextStarted());
		// The nickname field fills only after the profile has loaded, so waiting for it keeps
		// tests from acting on an empty form.
		Boss.waitFor(() -> !text(data, R.id.ed_nickname).isEmpty());
		return data;
	}

	@Test
	public void loadsThenSavesWithABirthdayAndAnAvatarFromTheGallery() throws Exception {
		Boss.logIn();
		// The birthday goes to the server as milliseconds for midnight of that day in the default
		// time zone.
		long birthday = new SimpleDateFormat("yyyy-MM-dd").parse("1992-03-04").getTime();
		Boss.call("user/updateprofile", "sessionid", session(), "nick", "小飞", "sex", "0", "birthday", "" + birthday,
				"job", "教师", "place", "海淀", "signature", "天天打球");
		PersonalDataActivity data = open();
		// The loaded birthday is shown as yyyy-MM-dd followed by one space, and sex "0" checks the
		// ed_sex2 button.
		assertEquals("1992-03-04 ", text(data, R.id.ed_birthday));
		assertTrue(((RadioButton) data.findViewById(R.id.ed_sex2)).isChecked());
		assertEquals("教师", text(data, R.id.ed_profession));
		assertEquals("海淀", text(data, R.id.ed_myLocation));
		assertEquals("天天打球", text(data, R.id.ed_qianming));

		Boss.type(data, R.id.ed_nickname, "大飞");
		Boss.click(data, R.id.ed_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so (1990, 4, 6) is 6 May 1990. The field then shows it
		// without zero padding, as "1990-5-6".
		picker.updateDate(1990, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Boss.idle(0);
		assertEquals("1990-5-6", text(data, R.id.ed_birthday));
		Boss.click(data, R.id.user_info_iconimg);
		popupClick(R.id.bt_bendi);
		pickAndCrop(data);
		Boss.click(data, R.id.button_sava);
		Boss.waitFor(data::isFinishing);

		JSONObject user = profile();
		assertEquals("大飞", user.getString("nick"));
		// The saved value equals midnight of 1990-05-06, parsed with the same pattern as the
		// loaded birthday.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1990-05-06").getTime(), user.getLong("birthday"));
		// The uploaded avatar is stored under /upload/head/, and the application's user now
		// carries the new nick.
		assertTrue(user.getString("picsrc").startsWith("/upload/head/"));
		assertEquals("大飞", DGApplication.getInstance().getUserEntity().getNick());
	}

	@Test
	public void savingWithoutANewAvatarSendsTheCachedOne() throws Exception {
		Boss.logIn();
		PersonalDataActivity first = open();
		Boss.click(first, R.id.user_info_iconimg);
		popupClick(R.id.bt_bendi);
		pickAndCrop(first);
		Boss.click(first, R.id.button_sava);
		Boss.waitFor(first::isFinishing);
		String avatar = profile().getString("picsrc");
		// Deleting the cached head.jpg and reopening the screen shows that the screen writes the
		// current avatar back to the cache when it loads.
		new File(Constant.PHOTOCACHE_FOLDER, "head.jpg").delete();
		PersonalDataActivity again = open();
		Boss.waitFor(() -> new File(Constant.PHOTOCACHE_FOLDER, "head.jpg").isFile());
		Boss.type(again, R.id.ed_qianming, "周末约球");
		Boss.click(again, R.id.button_sava);
		Boss.waitFor(again::isFinishing);
		JSONObject user = profile();
		assertEquals("周末约球", user.getString("signature"));
		// Saving without picking a new avatar still sends the cached file, so the server stores a
		// new upload with a different picsrc.
		assertNotEquals(avatar, user.getString("picsrc"));

		new File(Constant.PHOTOCACHE_FOLDER, "head.jpg").delete();
		PersonalDataActivity third = open();
		Boss.waitFor(() -> new File(Constant.PHOTOCACHE_FOLDER, "head.jpg").isFile());
		// Removing the cache after it was written, but before saving, makes the save fail with a
		// toast.
		new File(Constant.PHOTOCACHE_FOLDER, "head.jpg").delete();
		Boss.click(third, R.id.button_sava);
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedChecksToastAndLeaveNoLoadingDialog() throws Exception {
		Boss.logIn();
		PersonalDataActivity data = open();
		((EditText) data.findViewById(R.id.ed_nickname)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A nickname of only a space fails the nickname check.
		Boss.type(data, R.id.ed_nickname, " ");
		Boss.click(data, R.id.button_sava);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		Boss.type(data, R.id.ed_nickname, "大飞");
		Boss.type(data, R.id.ed_birthday, "");
		Boss.click(data, R.id.button_sava);
		assertEquals("生日不能为空", ShadowToast.getTextOfLatestToast());
		// After a failed check, no loading dialog stays open, the screen stays, and the server
		// nick is unchanged.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(data.isFinishing());
		assertNotEquals("大飞", profile().getString("nick"));

		// The skip button goes straight to MainActivity.
		Boss.click(data, R.id.button_tiaoguo);
		assertEquals(MainActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());
	}
}
