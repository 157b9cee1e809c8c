/*
 * Tests that a ring followed by idle opens the missed-call screen, and that answered, dialled or
 * called-back calls open nothing. The helpers drive the real path: phoneState sets the shadow call
 * state and broadcasts PHONE_STATE, then runServices idles the main looper so the receiver runs,
 * runs every queued AreaCodeService command, and returns the last activity started. show then
 * builds CallerID_MissedCall from that intent so its views, buttons and reminder alarm can be
 * checked. AreaCodeService.pendingMissedCall, AreaCodeService.missedCallActivity,
 * AppSettings.phoneNumberFormat and the default time zone are static and outlive a test, so setUp
 * and restoreZone reset them around each one.
 */
package belvenex.rocketdial.listenerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import belvenex.rocketdial.pro.data.AppSettings;
import belvenex.rocketdial.trail.R;
import devicestub.DeviceData;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallerIdTest.Sdk19Context.class)
public class MissedCallTest {

	/**
	 * The Robolectric application receives the broadcasts and records every started service and
	 * activity, which the helpers drain in order.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A number in the sample device data; the first test expects it to resolve to a contact with a
	 * photo and the location "New York, NY".
	 */
	private static final String MARY = "2125550147";

	/**
	 * Read when the test instance is created, before any test changes the default zone, so
	 * restoreZone can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// One test installs a synthetic zone; without this, later tests in the same JVM would
		// format times in it.
		TimeZone.setDefault(zone);
	}

	@Before
	public void setUp() throws Exception {
		// Reinstalls the sample contacts so every test starts from the same data.
		DeviceData.installSample(null);
		// A pending call left by an earlier test would otherwise turn this test's first idle state
		// into a missed call.
		AreaCodeService.pendingMissedCall = null;
		AppSettings.phoneNumberFormat = 1; // US numbers
	}

	/** Runs every service command sent so far; returns the activity last started, or null. */
	private Intent runServices() {
		// Idling delivers the pending broadcast to its receiver, and that delivery is what queues
		// the service commands drained below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent command;
		// The loop polls until the queue is empty, so a command queued while another one runs is
		// also run, each in a freshly built service with start id 1.
		while ((command = shadowOf(app).getNextStartedService()) != null)
			Robolectric.buildService(AreaCodeService.class, command).create().startCommand(0, 1);
		// Earlier activities are dropped and only the last is returned; the queue is left empty
		// for the next call.
		Intent started = null, next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			started = next;
		return started;
	}

	/** The PHONE_STATE broadcast for the state, through the receiver and the service. */
	private Intent phoneState(int state, String number) {
		// The broadcast below carries only the number, so the call state is set on the shadow
		// TelephonyManager before it is sent.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		return runServices();
	}

	private Intent missedCall(String number) {
		// Ringing then idle with no off-hook in between is the missed-call sequence; the idle
		// step's result is the screen that gets launched.
		phoneState(TelephonyManager.CALL_STATE_RINGING, number);
		return phoneState(TelephonyManager.CALL_STATE_IDLE, number);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private CallerID_MissedCall show(Intent screen) {
		// setup() runs create, start and resume, so the views are filled before the test reads
		// them.
		return Robolectric.buildActivity(CallerID_MissedCall.class, screen).setup().get();
	}

	@Test
	public void ringingThenIdleOpensMissedCallScreenWithContactAndTime() {
		// Taken before the ring so that the call-time extra can be bounded on both sides.
		long before = System.currentTimeMillis();
		Intent screen = missedCall(MARY);

		assertEquals(CallerID_MissedCall.class.getName(), screen.getComponent().getClassName());
		// The screen is started from the service, which is not an activity context, and Android
		// requires FLAG_ACTIVITY_NEW_TASK for that.
		assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		long rang = screen.getLongExtra("CALLERID_CALLLOG_TIME", 0);
		assertTrue(rang >= before && rang <= System.currentTimeMillis());
		assertTrue(screen.getIntExtra("CALLERID_CONTACT_ID", 0) > 0);
		assertTrue(screen.getLongExtra("CALLERID_PHOTO_ID", 0) > 0);
		assertEquals("New York, NY", screen.getStringExtra("CALLERID_AREACODELOCATION"));

		CallerID_MissedCall a = show(screen);
		assertEquals("Mary Jones", text(a, R.id.callerid_fs_missedcall_callername));
		assertEquals("(212) 555-0147", text(a, R.id.callerid_fs_missedcall_callerphonenumber));
		assertEquals("Acme Inc.", text(a, R.id.callerid_fs_missedcall_callercompany));
		// With the preferences untouched, the time shows as yyyy-MM-dd and a 24-hour clock.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(rang)),
				text(a, R.id.callerid_fs_missedcall_time));
		ImageView photo = (ImageView) a.findViewById(R.id.callerid_fs_missedcall_picture);
		// A loaded contact photo is shown, not the default picture.
		assertTrue(shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.callerdefault);
		// The vibrator ran for exactly the configured duration when the call was reported.
		assertEquals(AppSettings.vibrateDuration, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
		// The service keeps a static reference to the visible screen; the button tests expect it
		// to be cleared once the screen finishes.
		assertEquals(a, AreaCodeService.missedCallActivity);

		// a hidden number, in the 12-hour and dd.MM.yyyy formats
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_use24hourformat", false)
				.putString("calllogdateformat", "2").commit();
		// An empty number stands for a hidden caller: the shown-number extra becomes "-2" and the
		// name "Private number".
		screen = missedCall("");
		assertEquals("-2", screen.getStringExtra("CALLERID_FORMATED_SHOWN_PHONENUMBER"));
		// The 24-hour option turned off and date format "2" give the pattern dd.MM.yyyy h:mm a.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy h:mm a").format(new Date(screen.getLongExtra("CALLERID_CALLLOG_TIME", 0))),
				screen.getStringExtra("CALLERID_MISSEDCALL_CALLTIME"));
		a = show(screen);
		assertEquals("Private number", text(a, R.id.callerid_fs_missedcall_callername));
		assertEquals(R.drawable.callerdefault, shadowOf(((ImageView) a.findViewById(R.id.callerid_fs_missedcall_picture))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void answeredOutgoingAndCalledBackCallsOpenNothing() {
		phoneState(TelephonyManager.CALL_STATE_RINGING, MARY);
		// Going off hook between ringing and idle means the call was answered, so idle returns no
		// screen.
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, MARY);
		assertNull(phoneState(TelephonyManager.CALL_STATE_IDLE, MARY));

		phoneState(TelephonyManager.CALL_STATE_RINGING, MARY);
		// An outgoing call placed while ringing also suppresses the screen; runServices runs the
		// outgoing command that dial queued.
		assertEquals(MARY, OutgoingCallTest.dial(app, MARY));
		runServices();
		assertNull(phoneState(TelephonyManager.CALL_STATE_IDLE, MARY));

		phoneState(TelephonyManager.CALL_STATE_RINGING, MARY);
		// Command 6 with the caller's number clears the pending call, so the following idle opens
		// nothing and pendingMissedCall ends null.
		app.startService(new Intent("custom.action.AreaCodeService").putExtra("COMMAND", 6)
				.putExtra("CONTACT_PHONENUMBER", MARY));
		runServices();
		assertNull(phoneState(TelephonyManager.CALL_STATE_IDLE, MARY));
		assertNull(AreaCodeService.pendingMissedCall);
	}

	@Test
	public void fullScreenButtonsCallBackViewAndIgnore() {
		CallerID_MissedCall a = show(missedCall(MARY));
		// Call back starts ACTION_CALL to the tel: number, finishes the screen and clears the
		// service's reference to it.
		a.findViewById(R.id.callerid_fs_missedcall_bottom_callback).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + MARY, call.getData().toString());
		assertTrue(a.isFinishing());
		assertNull(AreaCodeService.missedCallActivity);

		a = show(missedCall(MARY));
		a.findViewById(R.id.callerid_fs_missedcall_view).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// For a known contact, View opens the contact URI built from its lookup key "lookup2".
		assertEquals(ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/lookup2", view.getData().toString());
		assertTrue(a.isFinishing());

		// A number absent from the sample data has no contact, so View opens an insert form
		// prefilled with the number instead.
		a = show(missedCall("3105550100"));
		a.findViewById(R.id.callerid_fs_missedcall_view).performClick();
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("3105550100", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

		a = show(missedCall(MARY));
		a.findViewById(R.id.callerid_fs_missedcall_ignore).performClick();
		// Ignore only closes the screen and starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(a.isFinishing());
		assertNull(AreaCodeService.missedCallActivity);
	}

	@Test
	public void previewAndSmallWindowWithTimeAgoAndItsButtons() {
		// PREVIEWMODE fills the screen with a built-in sample caller instead of the data of a real
		// call.
		CallerID_MissedCall preview = show(new Intent(app, CallerID_MissedCall.class).putExtra("PREVIEWMODE", true));
		assertEquals("Jessica", text(preview, R.id.callerid_fs_missedcall_callername));
		assertEquals("Portland, OR", text(preview, R.id.callerid_fs_missedcall_areacodelocation));

		// Style "1" selects the small window, whose views use the miss_call ids.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("choose_callerid_missedcall_style", "1").commit();
		// A zone where it is now about noon, so that a few minutes ago is still today.
		int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
		TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "Noon"));
		CallerID_MissedCall a = show(CallerID_MissedCall.missedCallIntent(app, MARY, System.currentTimeMillis() - 10000));
		assertEquals("Missed call", text(a, R.id.miss_call_title));
		assertEquals("Mary Jones", text(a, R.id.miss_call_contactname));
		// Ten seconds back plus the time to build the activity; the pattern accepts 10 to 19
		// seconds.
		assertTrue(text(a, R.id.miss_call_message).matches("1\\d seconds ago"));
		a.findViewById(R.id.miss_call_call_back).performClick();
		assertEquals("tel:" + MARY, shadowOf(app).getNextStartedActivity().getData().toString());
		assertTrue(a.isFinishing());

		// 125 seconds back is reported in whole minutes as "2 minutes ago".
		a = show(CallerID_MissedCall.missedCallIntent(app, MARY, System.currentTimeMillis() - 125000));
		assertEquals("2 minutes ago", text(a, R.id.miss_call_message));
		assertEquals("Ignore", text(a, R.id.miss_call_ignore));
		a.findViewById(R.id.miss_call_ignore).performClick();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void automaticNumberFormatOfUkrainianAndTaiwaneseDevices() {
		// Each pair is a Robolectric qualifier string and the phoneNumberFormat the screen must
		// pick for it, starting from the 1 set in setUp.
		String[][] localeAndFormat = { { "zh-rTW", "6" }, { "uk-rUA", "3" } };
		for (String[] expected : localeAndFormat) {
			// Changes the configuration's locale before the screen is built, which is when the
			// format is chosen.
			RuntimeEnvironment.setQualifiers(expected[0]);
			show(CallerID_MissedCall.missedCallIntent(app, MARY, System.currentTimeMillis()));
			// The qualifier is the failure message, so a failing locale is named.
			assertEquals(expected[0], Integer.parseInt(expected[1]), AppSettings.phoneNumberFormat);
		}
	}

	/**
	 * Initialised per test instance from this test's application, so it sees only alarms this test
	 * scheduled.
	 */
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	/** Takes the next alarm, which must be due in 5 minutes, fires it and runs the services. */
	private Intent fireAlarm() throws Exception {
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The reminder must be due five minutes after now; 2000 ms of tolerance covers the time
		// the test has already taken.
		assertEquals(System.currentTimeMillis() + 5 * 60 * 1000, alarm.getTriggerAtMs(), 2000);
		// Sending the PendingIntent delivers the alarm broadcast; runServices then runs the
		// command it queues.
		alarm.operation.send();
		return runServices();
	}

	@Test
	public void alarmReopensMissedCallUntilCalledBackOrIgnored() throws Exception {
		// The missed call schedules the first reminder.
		missedCall(MARY);
		Intent again = fireAlarm();
		assertEquals(CallerID_MissedCall.class.getName(), again.getComponent().getClassName());
		assertEquals(MARY, again.getStringExtra("CONTACT_PHONENUMBER"));

		show(again).findViewById(R.id.callerid_fs_missedcall_ignore).performClick();
		// The alarm scheduled before Ignore still fires, but opens nothing and schedules no
		// further alarm.
		assertNull(fireAlarm());
		assertNull(alarms.getNextScheduledAlarm());

		show(missedCall(MARY)).findViewById(R.id.callerid_fs_missedcall_bottom_callback).performClick();
		// Drains the ACTION_CALL started by Call back, so runServices below returns only what the
		// alarm causes.
		shadowOf(app).getNextStartedActivity();
		// After a call back, even a directly sent alarm broadcast reopens nothing.
		app.sendBroadcast(new Intent("com.rocketdial.pro.missedcallalarm"));
		assertNull(runServices());
	}
}
