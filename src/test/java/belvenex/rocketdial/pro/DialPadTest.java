/*
 * Drives the RocketDial dial pad through its on-screen keys and checks the number bar, the result
 * list, the intents it starts, its dialogs and its saved settings, and it also calls
 * ContactSearcher directly. setUp makes AsyncTasks run inline and installs sample device data.
 * start writes preferences given as key/value pairs and then builds the activity, so the settings
 * are in place when it is created. type presses the button mapped to each character and idles the
 * main looper so results posted there appear. bar and listed read back the number text and the
 * names in the result list.
 */
package belvenex.rocketdial.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import belvenex.rocketdial.pro.data.AppSettings;
import belvenex.rocketdial.pro.data.ContactRecord;
import belvenex.rocketdial.trail.R;
import devicestub.DeviceData;

@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

	/**
	 * The application object stays the same across a test, while activity is replaced by each call
	 * to start.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private RocketDial activity;

	@Before
	public void setUp() throws Exception {
		// Runnable::run executes every AsyncTask body on the calling thread, so after the main
		// looper is idled the search results are already in the list.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The tests rely on this sample holding a contact named "John Smith" at 5035550123 as the
		// last outgoing number, and another contact reachable by typing 2125 whose number is
		// 2125550147.
		DeviceData.installSample(null);
	}

	private void start(String... prefs) {
		// prefs must have an even length. An odd count makes prefs[i + 1] throw. commit() writes
		// synchronously, so the activity built next reads the new values.
		for (int i = 0; i < prefs.length; i += 2)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(prefs[i], prefs[i + 1]).commit();
		activity = Robolectric.buildActivity(RocketDial.class).setup().get();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void type(String keys) {
		for (char c : keys.toCharArray())
			view(DigitClickListener.BUTTONS[DigitClickListener.KEYS.indexOf(c)]).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String bar() {
		return ((TextView) view(R.id.phonenumberscreen)).getText().toString();
	}

	private String listed() {
		ListView list = (ListView) view(R.id.rocketdial_results);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			sb.append(list.getAdapter().getItem(i).toString().replaceAll(".*name=([^,}]*).*", "$1;"));
		return sb.toString();
	}

	private Intent nextStarted() {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// unseen start, or null when there is none.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void typingListsT9AndNumberMatchesAndTappingOneLetsCallKeyDialIt() {
		// With format "1" the ten-digit number 5035550123 is shown as "(503) 555-0123".
		start("phonenumber_format", "1");
		// On the phone keypad, 5646 spells J-O-H-N, so only the matching contact is listed.
		type("5646");
		assertEquals("5646", bar());
		assertEquals("John Smith;", listed());

		ListView list = (ListView) view(R.id.rocketdial_results);
		// Tapping a result only copies its formatted number into the bar. The call key (button14)
		// then dials it, and the call URI keeps the formatting.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("(503) 555-0123", bar());
		view(R.id.button14).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("(503) 555-0123", call.getData().getSchemeSpecificPart());

		// A long press on delete clears the bar. After that, "2125" lists the contact whose number
		// starts with those digits.
		view(R.id.button15).performLongClick();
		ShadowLooper.idleMainLooper();
		type("2125");
		assertEquals("Mary Jones;", listed());
	}

	@Test
	public void deleteRemovesLastDigitAndLongPressClearsNumberAndList() {
		start();
		// One delete after "56467" leaves "5646", and the list is searched again for that shorter
		// input.
		type("56467");
		view(R.id.button15).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("5646", bar());
		assertEquals("John Smith;", listed());

		view(R.id.button15).performLongClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", bar());
		assertEquals("", listed());
		// Typing "1" and deleting it again leaves an empty bar, and empty input must list nothing.
		type("1");
		view(R.id.button15).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", listed());
	}

	@Test
	public void callOnEmptyBarLoadsLastOutgoingNumberThenDialsIt() {
		start();
		// With an empty bar, the first press of call starts nothing and only fills in the last
		// outgoing number. The second press dials it.
		view(R.id.button14).performClick();
		assertNull(nextStarted());
		assertEquals("(503) 555-0123", bar()); // "0": the format of the system language, English
		view(R.id.button14).performClick();
		assertEquals("(503) 555-0123", nextStarted().getData().getSchemeSpecificPart());
	}

	@Test
	public void longPressDialsStoredSpeedDialAndAsksForNumberOfEmptySlot() {
		// Slot 2 already has a number, so the long press dials it at once, unformatted.
		start("speeddial_2", "4155550111");
		view(R.id.button2).performLongClick();
		assertEquals("tel:4155550111", nextStarted().getData().toString());

		// With "1" already in the bar, a long press on key 3 addresses slot 13. That slot is
		// empty, so the phone picker opens.
		type("1");
		view(R.id.button3).performLongClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Phone.CONTENT_URI, pick.getData());

		// The test looks up the real row id of 2125550147 in the stub so it can answer the picker
		// with the URI a picker would return.
		Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone._ID },
				Phone.NUMBER + " = ?", new String[] { "2125550147" }, null);
		c.moveToFirst();
		Intent picked = new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, c.getLong(0)));
		c.close();
		// The picked number must be saved both in the in-memory RocketDial.speedDials entry and in
		// the "speeddial_13" preference.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
		assertEquals("2125550147", RocketDial.speedDials.get(13).phoneNumber);
		assertEquals("2125550147", PreferenceManager.getDefaultSharedPreferences(app).getString("speeddial_13", null));
	}

	@Test
	public void starHashZeroSixHashShowsDeviceId() {
		// The device id and the READ_PHONE_STATE permission are set before the activity starts, so
		// the "*#06#" dialog can show the id. Its positive button closes it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		start();
		type("*#06#");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("356938035643809", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sideButtonStylesOpenAndMessageAndAddContactKeysStartTheirIntents() {
		// Each style rebuilds the activity, and every style must include the side buttons. The
		// loop ends on style "1", whose activity with "123" typed is the one the clicks below use.
		for (String style : new String[] { "2", "3", "1" }) {
			start("dialpad_style", style);
			assertTrue(view(R.id.sidebuttons) != null && view(R.id.button16) != null);
			type("123");
			assertEquals("123", bar());
		}
		// button16 starts an SMS to the number in the bar, and button17 starts a new contact with
		// that number as its phone extra.
		view(R.id.button16).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:123", sms.getData().toString());
		view(R.id.button17).performClick();
		Intent add = nextStarted();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("123", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void automaticFormatFollowsUkrainianAndTaiwaneseDevices() {
		// No format preference is stored, so the format comes from the locale. zh-rTW must give 6
		// and uk-rUA must give 3, read from the static AppSettings.phoneNumberFormat after each
		// start.
		String[][] localeAndFormat = { { "zh-rTW", "6" }, { "uk-rUA", "3" } };
		for (String[] expected : localeAndFormat) {
			RuntimeEnvironment.setQualifiers(expected[0]);
			start();
			assertEquals(expected[0], Integer.parseInt(expected[1]), AppSettings.phoneNumberFormat);
		}
	}

	@Test
	public void padTurnedToLandscapeIsLaidOutAsLandscape() {
		// Both the configuration qualifier and the display rotation are set before start, so
		// DialPad must report landscape.
		RuntimeEnvironment.setQualifiers("+land");
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		start("dialpad_style", "1");
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, ((DialPad) view(R.id.dialpad)).orientation);
	}

	@Test
	public void dialBarDoubleTapOffersActionsAndFlingDownDismisses() {
		start();
		type("123");
		View bar = view(R.id.phonenumberscreen);
		long t = SystemClock.uptimeMillis();
		// Two 50 ms taps 100 ms apart count as a double tap, which opens a three-item action list.
		// Item 1 sends an SMS to the number in the bar.
		touch(bar, t, MotionEvent.ACTION_DOWN, 10);
		touch(bar, t + 50, MotionEvent.ACTION_UP, 10);
		touch(bar, t + 150, MotionEvent.ACTION_DOWN, 10);
		touch(bar, t + 200, MotionEvent.ACTION_UP, 10);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, shadowOf(actions).getItems().length);
		shadowOf(actions).clickOnItem(1);
		assertEquals("smsto:123", nextStarted().getData().toString());

		// The next sequence starts 1000 ms later so it cannot join the double tap. Moving from y
		// 10 to 300 in 40 ms is a downward fling that must finish the activity.
		touch(bar, t + 1000, MotionEvent.ACTION_DOWN, 10);
		touch(bar, t + 1020, MotionEvent.ACTION_MOVE, 100);
		touch(bar, t + 1040, MotionEvent.ACTION_UP, 300);
		assertTrue(activity.isFinishing());
	}

	private static void touch(View v, long time, int action, float y) {
		// Every event is sent at x = 20 with no meta state, so only the time, action and y change
		// between calls.
		v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 20, y, 0));
	}

	@Test
	public void searchMatchesFieldsItHoldsByT9WordStartsNamesFirst() {
		// Three records: john, plus mary who is starred with the company "Jolly Co", plus alice
		// whose nickname is "Jo".
		ContactRecord john = record("John Smith", "5035550123", false);
		ContactRecord mary = record("Mary Johnson", "(212) 555-0147", true);
		mary.company = "Jolly Co";
		ContactRecord alice = record("Alice Wong", "02079460000", false);
		alice.nickname = "Jo";
		ArrayList<ContactRecord> all = new ArrayList<ContactRecord>(Arrays.asList(alice, mary, john));
		ContactSearcher s = new ContactSearcher();

		// With number and name matching on, 5646 matches "John" and "Johnson" at a word start, and
		// the searcher returns mary before john. alice is left out because nickname matching is
		// off.
		assertEquals(Arrays.asList(mary, john), search(s, "5646", all, false, true, true, false, false));
		// With nickname matching on, "56" ("Jo") also reaches alice through her nickname, and she
		// comes last.
		assertEquals(Arrays.asList(mary, john, alice), search(s, "56", all, true, false, true, false, false));
		// With only company matching on, "56" matches "Jolly Co", so only mary is found.
		assertEquals(Arrays.asList(mary), search(s, "56", all, false, false, false, true, false));
		// Number matching ignores punctuation, so 2125550 is a prefix of the digits in "(212)
		// 555-0147".
		assertEquals(Arrays.asList(mary), search(s, "2125550", all, false, true, false, false, false));
		// With only the favourite flag on, only the starred mary is returned.
		assertEquals(Arrays.asList(mary), search(s, "5646", all, false, false, false, false, true));
		// Empty input returns nothing, even with every field enabled.
		assertTrue(search(s, "", all, true, true, true, true, true).isEmpty());
		assertTrue(s.search(false, true, "5646", all, null, false, false, true, false, false, false, false,
				false, false, true, false, true, true, true, true, true, null, 1).isEmpty());

		// prepareT9Match reorders the results to john, then mary. findT9Match then picks the
		// record that matches each key string and returns null when none does, as with "999".
		// findLatinMatch returns john.
		ArrayList found = search(s, "5646", all, false, true, true, false, false);
		s.prepareT9Match(found, 0);
		assertEquals(Arrays.asList(john, mary), found);
		assertSame(john, s.findT9Match(found, "5646", 0));
		assertSame(mary, s.findT9Match(found, "2125", 0));
		assertNull(s.findT9Match(found, "999", 0));
		assertSame(john, s.findLatinMatch(found, 0));
	}

	/**
	 * Passes the five field flags into their fixed places in the 23-argument search and keeps
	 * every other argument constant.
	 */
	private static ArrayList search(ContactSearcher s, String keys, ArrayList all, boolean nickname,
			boolean number, boolean name, boolean company, boolean favorite) {
		return s.search(false, true, keys, all, null, false, false, true, nickname, number, name, company,
				false, false, false, favorite, false, false, false, false, false, null, 1);
	}

	private static ContactRecord record(String name, String number, boolean starred) {
		ContactRecord r = new ContactRecord();
		r.displayName = name;
		r.numbers.add(number);
		r.starred = starred;
		return r;
	}
}
