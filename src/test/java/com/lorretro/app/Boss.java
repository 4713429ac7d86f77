/*
 * Static helpers shared by the Robolectric tests. Waiting works by idling the main looper and
 * sleeping in short rounds until a condition holds or 30 seconds pass. Data is set up by posting
 * form-encoded requests straight to the backend and checking its result code, while screens are
 * driven through their views. The counter SEQ supplies fresh phone numbers and names so tests do
 * not collide. Device position is passed through system properties that standAt writes and away
 * clears.
 */
package com.lorretro.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretro.app.application.DGApplication;
import com.lorretro.app.ui.user.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helpers: wait for the backend replacement, arrange data through its endpoints, and log a
 * member in through the login screen as a user does.
 */
public final class Boss {
	/**
	 * Seeded from the clock, so separate runs start at different numbers; each incrementAndGet
	 * gives a new value.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));
	/**
	 * Activity dates use next year so they stay in the future whenever the tests run.
	 */
	public static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

	private Boss() {
	}

	/** Runs the main looper until the condition holds; replies arrive on background threads. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 30 seconds after the first check; a condition that already holds returns
		// without idling.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			// Fails the test with "timed out waiting" instead of looping forever.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			idle(20);
		}
	}

	public static void idle(long millis) {
		// Idles both before and after the sleep, so callbacks posted during the sleep run before
		// the next check.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app started, waiting for it. */
	public static Intent nextStarted() {
		Intent[] next = new Intent[1];
		// The array slot carries the intent out of the lambda, which cannot assign a local
		// variable.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass replaces any component the intent had, so the given class is always the one
		// built.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		// performClick returns false when the view has no click listener, and that fails the test.
		assertTrue(view.performClick());
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits for this toast. */
	public static void toast(String text) {
		// Only the latest toast is compared, so an earlier toast with this text no longer counts
		// once another has followed it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The user pulls the list down from its top and lets go (pull to refresh). */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 100, a move 300 px lower 50 ms later, then up at that point: one downward
		// pull.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** A call to the backend replacement, as the app makes it; returns the reply's data. */
	public static JSONObject call(String path, String... keysAndValues) throws Exception {
		// Null when data is missing or is not an object.
		return reply(path, keysAndValues).optJSONObject("data");
	}

	/** As call, for any data: an object, a list, a string (a new id). */
	public static Object data(String path, String... keysAndValues) throws Exception {
		return reply(path, keysAndValues).opt("data");
	}

	private static JSONObject reply(String path, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments are read in pairs; keys are appended as given, only values are URL-encoded,
		// and "&" goes between pairs only.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.service.example/boss-api/" + path).openConnection();
		// Enabling output makes the request a POST with the form as its body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		JSONObject reply = new JSONObject(read(c.getInputStream()));
		// Any result code other than 0 fails the test with the whole reply as the message, so
		// callers only ever see successful data.
		assertTrue(reply.toString(), reply.getJSONObject("result").getInt("resultCode") == 0);
		return reply;
	}

	/** The last auth code the backend replacement sent to a phone or e-mail (its outbox). */
	public static String outbox(String to) throws Exception {
		return read(new URL("http://api.service.example/outbox?to=" + URLEncoder.encode(to, "UTF-8")).openStream());
	}

	public static String newPhone() {
		// A counter value of 4321 gives 13900004321: the prefix 139 plus eight zero-padded digits.
		return "139" + String.format("%08d", SEQ.incrementAndGet());
	}

	/** Registers a member by phone with the given sport chosen; returns the session id. */
	public static String register(String phone, String name, String password) throws Exception {
		// In order: request a code for the phone, register with the code read back from the
		// outbox, log in by name, then switch the sport category from 0 to 1 on the login session,
		// which is returned.
		String sid = call("user/getphoneauthcode", "phone", phone, "type", "1").getString("sessionid");
		call("user/registerviaphone", "sessionid", sid, "phone", phone, "authcode", outbox(phone), "name", name,
				"passwd", password, "deviceType", "0", "clienttype", "2");
		String session = call("user/login", "name", name, "passwd", password, "deviceType", "0").getString("sessionid");
		call("user/switchuserspcid", "sessionid", session, "newspcid", "1", "oldspcid", "0", "newsportcategoryname", "篮球");
		return session;
	}

	/** Logs in with this account and password through the login screen; returns the screen. */
	public static LoginActivity logIn(String account, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("sso", "no"));
		type(login, R.id.login_username, account);
		type(login, R.id.login_password, password);
		click(login, R.id.login_submit);
		return login;
	}

	/** A new member, registered, then logged in through the login screen up to the main screen. */
	public static String logIn() throws Exception {
		// The name and the phone each take their own counter value, so both are unique.
		String name = "u" + SEQ.incrementAndGet();
		register(newPhone(), name, "secret1");
		logIn(name, "secret1");
		// Waits until the application's mark reads 0, then takes the started screen off the queue,
		// so later nextStarted calls see only newer starts.
		waitFor(() -> DGApplication.getInstance().getMark() == 0);
		nextStarted();
		return name;
	}

	/** The session of whoever is logged in. */
	public static String session() {
		return DGApplication.getInstance().getUserEntity().getSessionId();
	}

	/** The own profile as the backend replacement holds it. */
	public static JSONObject profile() throws Exception {
		return call("user/getprofile", "sessionid", session()).getJSONObject("userInfo");
	}

	/** A new member who reported this position; returns the session. */
	public static String player(String name, double lat, double lng) throws Exception {
		String session = register(newPhone(), name, "secret1");
		// Coordinates are sent as decimal strings built by concatenation.
		call("user/reportpoi", "sessionid", session, "latitude", "" + lat, "longitude", "" + lng);
		return session;
	}

	/**
	 * A place (kind "place"), seller ("biz") or activity ("activity": next year, needing approval, name
	 * and phone asked) of sport 1 at lat, lng, published by the member of that session; more: further
	 * parameters, which win over these. Returns its id.
	 */
	public static int publish(String kind, String session, String name, double lat, double lng, String... more)
			throws Exception {
		boolean place = "place".equals(kind), activity = "activity".equals(kind);
		// Activities get a fee, a head limit, start, end and deadline times in next year, and
		// fixed contact fields. Places and sellers share picture, city, address, phone and intro
		// defaults, and their last pair is capacity for a place and website otherwise.
		String[] all = activity ? new String[] { "fee", "20", "limitnum", "10", "starttime", NEXT_YEAR + "-5-1 9:0:00",
				"endtime", NEXT_YEAR + "-5-1 18:0:00", "deadline", NEXT_YEAR + "-4-30 12:0:00", "address", "海淀公园",
				"intro", "一起打球", "phone", "13800000000", "isverify", "0", "signinfo", "1,0,0,1,0,0,0,0", "picsrc",
				"/upload/activity/a.jpg,/upload/activity/b.jpg" }
				: new String[] { "picsrc", "/upload/" + kind + "/a.jpg", "city", "北京", "address", "地址" + name, "phone",
						"010-1234", "intro", "介绍" + name, place ? "capacity" : "website",
						place ? "11-20" : "http://www.shop.example" };
		String[] common = { "sessionId", session, "spcid", "1", "name", name, "latitude", "" + lat, "longitude", "" + lng };
		// Concatenated as common, then defaults, then more, so the pairs from more come last in
		// the form.
		all = java.util.stream.Stream.of(common, all, more).flatMap(java.util.Arrays::stream).toArray(String[]::new);
		String path = activity ? "activity/publishActivity" : place ? "place/publishPlace" : "biz/publishBiz";
		// The reply's data is the new id, parsed through toString whether it arrives as a string
		// or a number.
		return Integer.parseInt(data(path, all).toString());
	}

	/** Stands the device (the location stand-in) at a spot of its own until away(); returns it. */
	public static double[] somewhere() {
		// A random latitude from 20 to 40 and longitude from 90 to 120, so tests rarely share a
		// spot.
		double[] at = { 20 + Math.random() * 20, 90 + Math.random() * 30 };
		standAt(at[0], at[1]);
		return at;
	}

	/** Stands the device at lat, lng until away(). */
	public static void standAt(double lat, double lng) {
		// The properties stay set for the whole JVM until away() clears them.
		System.setProperty("boss.latitude", "" + lat);
		System.setProperty("boss.longitude", "" + lng);
	}

	public static void away() {
		System.clearProperty("boss.latitude");
		System.clearProperty("boss.longitude");
	}

	/** Lays the list out tall enough for every row; its row at position (headers counted). */
	public static View row(ListView list, int position) {
		// Laid out 8000 px tall so that every row within that height gets a child view.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		// Children are indexed from the first visible position, so position minus that index picks
		// the child.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps that row. */
	public static void clickRow(ListView list, int position) {
		// Passes the row's own view and id, as a real tap does.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** A visitor, through the login screen's visitor entry. */
	public static void visit() {
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("sso", "no"));
		// This button is the visitor entry; the wait ends when the application's mark reads 1.
		click(login, R.id.login_reg);
		waitFor(() -> DGApplication.getInstance().getMark() == 1);
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// transferTo copies until the end of the stream.
		in.transferTo(out);
		in.close();
		return out.toString("UTF-8");
	}
}
