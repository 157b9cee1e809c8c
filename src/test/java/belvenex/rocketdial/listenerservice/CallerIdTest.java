/*
 * Tests the incoming-call path from end to end under Robolectric. A phone-state broadcast reaches
 * the app's receiver, which starts AreaCodeService with a COMMAND extra. Running that service
 * starts CallerID_orig, whose views, buttons, keys and menu are then checked. Two shadows make
 * this possible: Sdk19Context lets the service be started by action, and RecordingTelecom counts
 * answer, end and silence requests. setUp reinstalls the sample device data and zeroes the
 * counters and the in-call flag before each test.
 */
package belvenex.rocketdial.listenerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.pro.ComonUtils.SlidingTab;
import belvenex.rocketdial.pro.RocketDial;
import belvenex.rocketdial.pro.data.PhoneLocator;
import belvenex.rocketdial.trail.R;
import devicestub.DeviceData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = { CallerIdTest.RecordingTelecom.class, CallerIdTest.Sdk19Context.class })
public class CallerIdTest {

	/**
	 * The platform refuses implicit service intents only from apps that target SDK 21 or later;
	 * Robolectric refuses them always. The app targets 19 and starts its service by action.
	 */
	@Implements(className = "android.app.ContextImpl")
	public static class Sdk19Context extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			// The target SDK is read on every call, so the check follows whatever the manifest
			// declares.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}

	/** Counts the TelecomManager calls that Robolectric's own shadow leaves unrecorded. */
	@Implements(TelecomManager.class)
	public static class RecordingTelecom extends ShadowTelecomManager {
		/**
		 * Static so that the counts hold across shadow instances; setUp and some tests zero them
		 * by hand.
		 */
		static int accepted, ended, silenced;

		@Implementation
		protected void acceptRingingCall() {
			accepted++;
		}

		@Implementation
		public boolean endCall() {
			ended++;
			return true;
		}

		@Implementation
		protected void silenceRinger() {
			silenced++;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private static final String MARY = "2125550147";

	@Before
	public void setUp() throws Exception {
		DeviceData.installSample(null);
		RecordingTelecom.accepted = RecordingTelecom.ended = RecordingTelecom.silenced = 0;
		// The in-call flag lives on the TelecomManager shadow, so each test starts out idle.
		inCall(false);
	}

	private void inCall(boolean inCall) {
		((RecordingTelecom) Shadow.extract(app.getSystemService(TelecomManager.class))).setIsInCall(inCall);
	}

	private void pref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	/** Sends the PHONE_STATE broadcast for the state and returns the service intent it led to. */
	private Intent phoneState(int state, String number) {
		// The shadow TelephonyManager is set first, so the receiver sees the call state together
		// with the number carried in the broadcast.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Idling delivers the broadcast, and the receiver then starts the service;
		// getNextStartedService takes from a recorded queue, so each call uses up one entry.
		shadowOf(Looper.getMainLooper()).idle();
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals("custom.action.AreaCodeService", command.getAction());
		return command;
	}

	private void runService(Intent command) {
		// A new service instance is built and created for every command it runs.
		Robolectric.buildService(AreaCodeService.class, command).create().startCommand(0, 1);
	}

	/** A ringing call, through the receiver and the service, to the caller ID screen. */
	private CallerID_orig ring(String number) {
		Intent command = phoneState(TelephonyManager.CALL_STATE_RINGING, number);
		assertEquals(5, command.getIntExtra("COMMAND", 0));
		runService(command);
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(CallerID_orig.class.getName(), screen.getComponent().getClassName());
		// The screen is started from a service, which needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// setup drives the activity through create, start and resume, and the idle after it runs
		// anything those steps posted.
		CallerID_orig activity = Robolectric.buildActivity(CallerID_orig.class, screen).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Bitmap picture(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.caller_id_picture)).getDrawable()).getBitmap();
	}

	private boolean showsDefaultPicture(Activity a) {
		// Bitmap.sameAs compares size, config and every pixel with the bundled callerdefault
		// drawable.
		return picture(a).sameAs(((BitmapDrawable) app.getResources().getDrawable(R.drawable.callerdefault)).getBitmap());
	}

	private static void drag(View tab, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = tab.getHeight() / 2f;
		// A down, a move and an up, 50 ms apart at the tab's mid-height, make one slide from fromX
		// to toX.
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void ringingCallShowsTheContactsNameNumberCompanyAndPhoto() {
		CallerID_orig a = ring(MARY);

		assertEquals("Mary Jones", text(a, R.id.callerid_callername));
		assertEquals("(212) 555-0147", text(a, R.id.callerid_callerphonenumber));
		assertEquals("Acme Inc.", text(a, R.id.callerid_callercompany));
		// The photo is checked only by its centre pixel against one fixed colour.
		assertEquals(Color.parseColor("#E91E63"), picture(a).getPixel(picture(a).getWidth() / 2, picture(a).getHeight() / 2));
		// The service keeps a static reference to the screen it opened; the mute test checks that
		// the call's end clears it.
		assertEquals(a, AreaCodeService.callerIdActivity);
	}

	@Test
	public void unknownNumberShowsTheNumberInTheNameFieldAndItsPlace() {
		CallerID_orig a = ring("9075550100");
		assertEquals("(907) 555-0100", text(a, R.id.callerid_callername));
		assertEquals(View.VISIBLE, a.findViewById(R.id.callerid_areacodelocation).getVisibility());
		assertEquals("Alaska", text(a, R.id.callerid_areacodelocation));
		// An unknown caller has no company, so that line is gone, not just empty.
		assertEquals(View.GONE, a.findViewById(R.id.callerid_callercompany).getVisibility());
		assertTrue(showsDefaultPicture(a));

		// The preference is read again on the next ring, so turning it off hides the location line
		// from then on.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("parent_checkbox_showusareacode_switch", false).commit();
		a = ring("9075550100");
		assertEquals(View.GONE, a.findViewById(R.id.callerid_areacodelocation).getVisibility());
	}

	@Test
	public void areaCodeRulesOfEachRegion() {
		// Each load switches the shared region state, so every group of assertions holds only
		// right after its own load.
		PhoneLocator.loadDatabase(app, "USA");
		assertEquals("Portland, OR", PhoneLocator.getLocation(app, "1-503-555-0123"));
		assertEquals("Portland, OR", PhoneLocator.getLocation(app, "+15035550123"));
		assertNull(PhoneLocator.getLocation(app, "5550123"));
		assertNull(PhoneLocator.getLocation(app, "+442079460000"));
		PhoneLocator.loadDatabase(app, "UK");
		assertEquals("London", PhoneLocator.getLocation(app, "+44 20 7946 0000"));
		assertEquals("Southampton", PhoneLocator.getLocation(app, "023 8000 0000"));
		assertEquals("Birmingham", PhoneLocator.getLocation(app, "00441214960000"));
		PhoneLocator.loadDatabase(app, "CHINA");
		assertEquals("Shenzhen", PhoneLocator.getLocation(app, "0755 1234 5678"));
		assertEquals("Beijing", PhoneLocator.getLocation(app, "+86 10 1234 5678"));
		// The flag is static and outlives this test, so it is cleared for the tests after it.
		PhoneLocator.databaseLoaded = false;
	}

	@Test
	public void slidingTabAnswersAndDeclines() {
		pref("choose_callerid_style", "0");
		// With this preference false, answering is expected to reach acceptRingingCall, where
		// RecordingTelecom counts it.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("checkbox_htc_answercall_workaround", false).commit();
		CallerID_orig a = ring(MARY);
		SlidingTab tab = (SlidingTab) a.findViewById(R.id.tab_selector);
		int w = tab.getWidth();
		// A zero width would mean layout never ran and the drags would miss the tab.
		assertTrue(w > 0);

		// A full left-to-right slide answers and silences the ringer, each counted once.
		drag(tab, 5, w - 5);
		assertEquals(1, RecordingTelecom.accepted);
		assertEquals(1, RecordingTelecom.silenced);

		inCall(true);
		// While a call is active, a decline slide ends nothing; a half slide ends nothing either;
		// only a full right-to-left slide while idle ends the call.
		drag(tab, w - 5, 5);
		assertEquals(0, RecordingTelecom.ended);
		inCall(false);
		drag(tab, w - 5, w / 2f);
		assertEquals(0, RecordingTelecom.ended);
		drag(tab, w - 5, 5);
		assertEquals(1, RecordingTelecom.ended);
	}

	@Test
	public void pushButtonsKeysAndMenuAnswerDeclineAndSpeaker() {
		// The same checks run for styles 1 and 3, with the counters zeroed at the start of each.
		for (String style : new String[] { "1", "3" }) {
			pref("choose_callerid_style", style);
			RecordingTelecom.accepted = RecordingTelecom.ended = 0;
			CallerID_orig a = ring(MARY);

			a.findViewById(R.id.callerid_accept).performClick();
			assertEquals(1, RecordingTelecom.accepted);
			Intent dialer = shadowOf(app).getNextStartedActivity();
			assertEquals(RocketDial.class.getName(), dialer.getComponent().getClassName());
			// Answering also opens RocketDial with BOOT_EXIT set to true.
			assertTrue(dialer.getBooleanExtra("BOOT_EXIT", false));
			a.findViewById(R.id.callerid_decline).performClick();
			assertEquals(1, RecordingTelecom.ended);

			// The call and end-call keys answer and decline as well; menu items 10 and 11 together
			// add one answer and one decline.
			a.onKeyUp(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CALL));
			assertEquals(2, RecordingTelecom.accepted);
			a.onKeyUp(KeyEvent.KEYCODE_ENDCALL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENDCALL));
			assertEquals(2, RecordingTelecom.ended);
			shadowOf(a).clickMenuItem(10);
			shadowOf(a).clickMenuItem(11);
			assertEquals(3, RecordingTelecom.accepted);
			assertEquals(3, RecordingTelecom.ended);
		}
		RecordingTelecom.accepted = 0;
		CallerID_orig a = ring(MARY);
		// Menu item 13 answers and turns the speakerphone on.
		shadowOf(a).clickMenuItem(13);
		assertEquals(1, RecordingTelecom.accepted);
		assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
	}

	@Test
	public void muteSilencesTheRingerAndTheCallsEndRestoresItAndClosesTheScreen() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// Vibrate is set first, so that the restore can be told apart from the silent mode that
		// mute sets.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		CallerID_orig a = ring(MARY);

		a.findViewById(R.id.callerid_mute).performClick();
		// Muting goes through the service as well, with COMMAND 8.
		Intent mute = shadowOf(app).getNextStartedService();
		assertEquals(8, mute.getIntExtra("COMMAND", 0));
		runService(mute);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		Intent end = phoneState(TelephonyManager.CALL_STATE_IDLE, MARY);
		// For the idle state COMMAND must be 3; running it restores the earlier ringer mode,
		// finishes the screen and clears the static reference.
		assertEquals(3, end.getIntExtra("COMMAND", 0));
		runService(end);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertTrue(a.isFinishing());
		assertNull(AreaCodeService.callerIdActivity);
	}

	@Test
	public void offHookLooksTheCallerUpToMarkAsContacted() {
		final ArrayList<String> marked = new ArrayList<String>();
		// markAsContacted is overridden to record the number in a list instead of doing its real
		// work.
		Listener_AllCall_ExceptOutgoing receiver = new Listener_AllCall_ExceptOutgoing() {
			@Override
			void markAsContacted(String number) {
				marked.add(number);
			}
		};
		// Each AsyncTask runs on the calling thread, so the lookup is done before the assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, MARY);
		// The receiver is called directly, not by broadcast, so this subclass is the instance that
		// runs.
		receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, MARY));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MARY, marked.get(0));
		// An off-hook state also starts the service, with COMMAND 2.
		assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("COMMAND", 0));
	}

	@Test
	public void callBackByEachMode() {
		// Callback mode 0 opens RocketDial, mode 1 CallConfirm, and modes 2 and 3 CallBack.
		String[] expected = { RocketDial.class.getName(), CallConfirm.class.getName(),
				CallBack.class.getName(), CallBack.class.getName() };
		Intent[] started = new Intent[4];
		for (int mode = 0; mode < 4; mode++) {
			pref("callerid_callback_mode", String.valueOf(mode));
			CallerID_orig a = ring(MARY);
			shadowOf(a).clickMenuItem(15);
			Intent command = shadowOf(app).getNextStartedService();
			assertEquals(6, command.getIntExtra("COMMAND", 0));
			// ended is never reset in the loop, so it counts every callback so far: each one also
			// ends the ringing call.
			assertEquals(mode + 1, RecordingTelecom.ended);
			started[mode] = shadowOf(app).getNextStartedActivity();
			assertEquals(expected[mode], started[mode].getComponent().getClassName());
			runService(command);
			// Running the service's command is what finishes the caller ID screen.
			assertTrue(a.isFinishing());
		}
		assertEquals(MARY, started[0].getStringExtra("CONTACT_PHONENUMBER"));
		assertEquals(MARY, started[1].getStringExtra("CONTACT_PHONENUMBER"));
		assertTrue(CallConfirm.fromCallerId);
		// Modes 2 and 3 differ only in their delay, 3 and 8.
		assertEquals(3, started[2].getIntExtra("CALLBACK_DELAY", 0));
		assertEquals(8, started[3].getIntExtra("CALLBACK_DELAY", 0));

		Robolectric.buildActivity(CallBack.class, started[2]).setup();
		// After 2 of the 3 seconds nothing has started; one more second and the ACTION_CALL Intent
		// goes out with a tel: URI of the number.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + MARY, call.getData().toString());

		CallBack cancelled = Robolectric.buildActivity(CallBack.class, started[3]).setup().get();
		// Back cancels the pending call: even 10 seconds later nothing is started.
		cancelled.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void quickSmsSendsTheChosenTextAndToastsTheResult() {
		pref("editbox_callerid_sms2", "On my way");
		CallerID_orig a = ring(MARY);
		shadowOf(a).clickMenuItem(14);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		// Item 1 sends the text kept in editbox_callerid_sms2, and item 0 sends the built-in
		// predefinedsms1 string.
		shadowOf(dialog).clickOnItem(1);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(MARY, sms.getDestinationAddress());
		assertEquals("On my way", sms.getText());
		shadowOf(dialog).clickOnItem(0);
		assertEquals(app.getString(R.string.predefinedsms1),
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		// The sent and delivered results are faked as ordered broadcasts with RESULT_OK; the app's
		// receivers turn each one into a toast.
		app.sendOrderedBroadcast(new Intent(Common.SMS_SENT_ACTION), null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Send text message  succeeded", ShadowToast.getTextOfLatestToast());
		app.sendOrderedBroadcast(new Intent(Common.SMS_DELIVERED_ACTION), null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SMS delivered", ShadowToast.getTextOfLatestToast());

		// Item 4 sends nothing itself: it opens a compose screen of type vnd.android-dir/mms-sms
		// with the number as address.
		shadowOf(dialog).clickOnItem(4);
		Intent compose = shadowOf(app).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", compose.getType());
		assertEquals(MARY, compose.getStringExtra("address"));
	}

	/** LEGACY: the native BitmapFactory.decodeFile needs java.io opened to it, which the build does not do. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void previewShowsTheSampleCardAndSetPhotoKeepsThePickedPicture() {
		// Preview mode shows a built-in sample card with no lookup; the previewcontact action with
		// CONTACTID shows that contact instead.
		CallerID_orig preview = Robolectric.buildActivity(CallerID_orig.class,
				new Intent(app, CallerID_orig.class).putExtra("PREVIEWMODE", true)).setup().get();
		assertEquals("Jane Doe", text(preview, R.id.callerid_callername));
		assertEquals("555-010-0199", text(preview, R.id.callerid_callerphonenumber));
		assertEquals("IBM Corp", text(preview, R.id.callerid_callercompany));
		Cursor mary = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id" },
				"display_name = ?", new String[] { "Mary Jones" }, null);
		mary.moveToFirst();
		preview = Robolectric.buildActivity(CallerID_orig.class, new Intent("com.inteligeen.previewcontact")
				.setClass(app, CallerID_orig.class).putExtra("CONTACTID", mary.getInt(0))).setup().get();
		mary.close();
		assertEquals("Mary Jones", text(preview, R.id.callerid_callername));

		RocketDial.appResources = null; // as a new process has it
		// Mounted storage lets the picture be written under /sdcard; the file is deleted before
		// the test and in finally, so no run sees another's picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File saved = new File("/sdcard/rocketdial/CallerID_Default.png");
		saved.delete();
		Intent setPhoto = new Intent("com.inteligeen.setcalleridphoto").setClass(app, CallerID_orig.class);
		try {
			CallerID_orig a = Robolectric.buildActivity(CallerID_orig.class, setPhoto).setup().get();
			AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
			// With no saved picture the dialog offers two choices: item 1 starts the camera, and
			// item 0 needs the positive button of a second dialog before the ACTION_GET_CONTENT
			// pick starts.
			assertEquals(2, options.getListView().getAdapter().getCount());
			shadowOf(options).clickOnItem(1);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
			shadowOf(options).clickOnItem(0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

			Bitmap picked = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
			// The result carries a 40 by 60 bitmap in the data extra; it must be written to the
			// file and then shown from that file's path.
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picked));
			assertTrue(saved.length() > 0);
			assertEquals(saved.getPath(), shadowOf(picture(a)).getCreatedFromPath());

			a = Robolectric.buildActivity(CallerID_orig.class, setPhoto).setup().get();
			options = ShadowAlertDialog.getLatestAlertDialog();
			// Once a picture exists a third choice appears, and picking it deletes the file.
			assertEquals(3, options.getListView().getAdapter().getCount());
			shadowOf(options).clickOnItem(2);
			assertFalse(saved.exists());
		} finally {
			saved.delete();
			saved.getParentFile().delete();
		}
	}
}
