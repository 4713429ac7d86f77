/*
 * Exercises AddFriendActivity, opened from the main screen's friends tab, and the screens it leads
 * to. These are the name search, AddressBookActvity and the QR scanner. The address book reads
 * phone contacts from Contacts, a ContentProvider registered under the contacts authority whose
 * rows each test fills. Follows, blocks and follow-backs are set up on the server with Boss.call
 * first, so each contact row's label and action reflect that relation. Contacts.rows is static and
 * shared between tests, so every test that uses it clears it before adding rows.
 */
package com.lorretro.app.ui;

import static com.lorretro.app.Boss.call;
import static com.lorretro.app.Boss.text;
import static com.lorretro.app.ui.AddPlaceActivityTest.fromMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.ui.user.UserBlackListActivity;
import com.lorretro.app.ui.user.UserWebLoginActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding friends: search by name, the phone's contacts and what the address book does per contact.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {

	/** The phone's contacts, one row per number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so the instance Robolectric creates serves what the test added. It is cleared
		 * before each test's contacts.
		 */
		static final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the columns the caller asks for. Each row is filled by column
			// name, and a column missing from the map gives null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Map<String, Object> row : rows) {
				cursor.addRow(java.util.Arrays.stream(projection).map(row::get).toArray());
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports the phone item type.
			return Phone.CONTENT_ITEM_TYPE;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are ignored: nothing is stored and no rows change.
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

	/** From the friends tab's "+", as the app opens it. */
	static AddFriendActivity open() {
		// fromMain opens the screen by the friends tab control, as the app does.
		return fromMain(AddFriendActivity.class, R.id.main_footbar_friend);
	}

	@Test
	public void searchesByNameAndOpensOne() throws Exception {
		Boss.logIn();
		// Both names start with a prefix built from a fresh phone's digits, so a search for it
		// matches these two users only.
		String p = "s" + Boss.newPhone().substring(5);
		Boss.register(Boss.newPhone(), p + "a", "secret1");
		Boss.register(Boss.newPhone(), p + "b", "secret1");
		AddFriendActivity add = open();
		ListView list = (ListView) add.findViewById(R.id.add_listview);

		// A blank search of spaces counts as empty and sends nothing.
		Boss.type(add, R.id.search_editer, "  ");
		Boss.click(add, R.id.search);
		assertEquals("请输入关键字!", ShadowToast.getTextOfLatestToast());

		Boss.type(add, R.id.search_editer, p);
		Boss.click(add, R.id.search);
		Boss.waitFor(() -> list.getCount() == 2);
		assertEquals(p + "a", text(Boss.row(list, 0), R.id.nearby_name));
		// Row 1 opens the second match's profile, found by its name extra.
		Boss.clickRow(list, 1);
		Intent detail = Boss.nextStarted();
		assertEquals(FriendDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(p + "b", detail.getStringExtra("name"));
	}

	private static void contact(String name, String number) {
		// CONTACT_ID counts from 1 in insertion order. Map.of throws on a null value, so a
		// nameless contact must pass an empty string.
		Contacts.rows.add(Map.of(Phone.CONTACT_ID, Contacts.rows.size() + 1, Phone.DISPLAY_NAME, name, Phone.NUMBER,
				number, Phone.TYPE, Phone.TYPE_MOBILE));
	}

	private static String spaced(String phone) {
		// Adds the separators a contacts app may store, e.g. "12345678901" becomes "123-4567
		// 8901". The app must strip them to match users and to text them.
		return phone.substring(0, 3) + "-" + phone.substring(3, 7) + " " + phone.substring(7);
	}

	@Test
	public void invitesFollowsAndUnfollowsContacts() throws Exception {
		Boss.logIn();
		String session = Boss.session();
		// stranger is never registered, so its row can only offer an invitation.
		String p = "c" + Boss.newPhone().substring(5), stranger = Boss.newPhone(), known = Boss.newPhone(),
				followed = Boss.newPhone(), blocked = Boss.newPhone();
		Boss.register(known, p + "k", "secret1");
		Boss.register(followed, p + "f", "secret1");
		Boss.register(blocked, p + "b", "secret1");
		call("user/addattention", "sessionid", session, "name", p + "f");
		// The follow and the block are in place before the book opens, so the rows must read them.
		call("user/addtoblacklist", "sessionid", session, "name", p + "b");
		Contacts.rows.clear();
		contact("老张", spaced(stranger));
		contact("小李", known);
		contact("老周", followed);
		contact("阿黑", blocked);
		// The app's contacts query on ContactsContract then reaches Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

		AddFriendActivity add = open();
		Boss.click(add, R.id.text_addhaoyou);
		AddressBookActvity book = Boss.start(AddressBookActvity.class, Boss.nextStarted());
		ListView list = (ListView) book.findViewById(R.id.listview_phone);
		// One row per contact, in insertion order.
		assertEquals(4, list.getCount());
		assertEquals("老张", text(Boss.row(list, 0), R.id.text_name));
		assertEquals("邀请", text(Boss.row(list, 0), R.id.text_ceshi));
		// The follow labels end in a space, and the checks match it exactly.
		assertEquals("关注 ", text(Boss.row(list, 1), R.id.text_ceshi));
		assertEquals("取消关注 ", text(Boss.row(list, 2), R.id.text_ceshi));
		assertEquals("黑名单", text(Boss.row(list, 3), R.id.text_ceshi));

		Boss.row(list, 0).findViewById(R.id.text_ceshi).performClick();
		Intent sms = Boss.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The invitation texts the bare number, without the separators the contact was stored
		// with.
		assertEquals("smsto:" + stranger, sms.getDataString());
		Boss.row(list, 3).findViewById(R.id.text_ceshi).performClick();
		assertEquals(UserBlackListActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());

		Boss.row(list, 1).findViewById(R.id.text_ceshi).performClick();
		Boss.toast("关注成功");
		assertEquals("取消关注 ", text(Boss.row(list, 1), R.id.text_ceshi));
		// Server relation for the newly followed user is now 3.
		assertEquals(3, call("user/getprofile", "sessionid", session, "name", p + "k").getInt("relation"));
		Boss.row(list, 2).findViewById(R.id.text_ceshi).performClick();
		Boss.toast("取消关注成功");
		// Relation 0 after the unfollow.
		assertEquals(0, call("user/getprofile", "sessionid", session, "name", p + "f").getInt("relation"));

		// Followed meanwhile on another device: the server refuses, the row has flipped anyway.
		call("user/addattention", "sessionid", session, "name", p + "f");
		Boss.row(list, 2).findViewById(R.id.text_ceshi).performClick();
		Boss.idle(500);
		// No new toast replaced the earlier unfollow one, so the refused follow showed no success.
		// idle lets the request finish before this check.
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		// Back on the add screen, the contacts open again, with the server's word.
		Boss.click(add, R.id.text_addhaoyou);
		book = Boss.start(AddressBookActvity.class, Boss.nextStarted());
		// A fresh book reads the relation from the server, so the row shows followed again.
		assertEquals("取消关注 ", text(Boss.row((ListView) book.findViewById(R.id.listview_phone), 2), R.id.text_ceshi));
	}

	/** A contact drawn in a row that showed another contact shows and does only its own. */
	@Test
	public void aRecycledContactRowIsItsOwnContacts() throws Exception {
		// logIn returns the user's name, which the friend then follows back.
		String me = Boss.logIn(), session = Boss.session();
		String p = "r" + Boss.newPhone().substring(5), friend = Boss.newPhone(), followed = Boss.newPhone();
		// The friend follows the test user here, and the test user follows the friend below,
		// making them mutual.
		call("user/addattention", "sessionid", Boss.register(friend, p + "d", "secret1"), "name", me);
		Boss.register(followed, p + "f", "secret1");
		call("user/addattention", "sessionid", session, "name", p + "d");
		call("user/addattention", "sessionid", session, "name", p + "f");
		Contacts.rows.clear();
		// Empty name and an unregistered number: the row that must come out blank.
		contact("", Boss.newPhone());
		contact("小王", friend);
		contact("老周", followed);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

		Boss.click(open(), R.id.text_addhaoyou);
		ListView list = (ListView) Boss.start(AddressBookActvity.class, Boss.nextStarted()).findViewById(R.id.listview_phone);
		// The row first drawn for the followed contact, given an image to show whether later binds
		// reset it.
		View row = list.getAdapter().getView(2, null, list);
		((ImageView) row.findViewById(R.id.address_img)).setImageResource(R.drawable.default_img);
		// Reused for the mutual friend, then its action is tapped.
		list.getAdapter().getView(1, row, list).findViewById(R.id.text_ceshi).performClick();
		assertEquals("好友", text(row, R.id.text_ceshi));
		// A freshly drawn followed row still offers unfollow, so the tap on the reused row did not
		// act on the followed contact.
		assertEquals("取消关注 ", text(list.getAdapter().getView(2, null, list), R.id.text_ceshi));
		// Reused again, now for the unregistered contact.
		list.getAdapter().getView(0, row, list);
		assertEquals("邀请", text(row, R.id.text_ceshi));
		assertEquals("", text(row, R.id.text_name));
		// The image is cleared rather than left from the earlier contact.
		assertNull(((ImageView) row.findViewById(R.id.address_img)).getDrawable());
	}

	/** The camera shows text as a QR code, in one preview frame (NV21: its luminance plane first). */
	private static void show(MipcaActivityCapture capture, String text) throws Exception {
		// surfaceCreated is fired on the preview's callbacks so the activity opens its camera
		// before a frame is sent.
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// Read by reflection under this exact field name. Renaming the field in
		// MipcaActivityCapture breaks this helper.
		Field field = MipcaActivityCapture.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn at the camera's preview size, so one module maps to the frame's pixels
		// without scaling.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 needs w*h luminance bytes plus half as many chroma bytes. A 640x480 preview gives
		// 307200 + 153600 = 460800. Only the luminance is written; chroma stays zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules are 0 and light ones 255, the contrast the decoder reads.
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void scansAUserCardOrAWebLogin() throws Exception {
		Boss.logIn();
		AddFriendActivity add = open();
		Boss.click(add, R.id.add_firend_orcode);
		Intent scan = Boss.nextStarted();
		// The scan intent carries exactly CLEAR_TOP and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, scan.getFlags());
		MipcaActivityCapture capture = Boss.start(MipcaActivityCapture.class, scan);
		show(capture, "http://share.app.example/ur/lucy88.html");
		Intent page = Boss.nextStarted();
		assertEquals(FriendDetailActivity.class.getName(), page.getComponent().getClassName());
		// A user-card address opens that user's page, named by its last path segment without
		// ".html".
		assertEquals("lucy88", page.getStringExtra("name"));
		// The scanner closes itself after handling the code.
		assertTrue(capture.isFinishing());

		// The same intent starts a second scanner. A web-login address passes its connid query
		// value on.
		show(Boss.start(MipcaActivityCapture.class, scan), "https://web.app.example/chat?connid=c9f2&v=1");
		Intent web = Boss.nextStarted();
		assertEquals(UserWebLoginActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("c9f2", web.getStringExtra("connid"));
	}
}
