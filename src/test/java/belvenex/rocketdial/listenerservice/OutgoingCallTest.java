/*
 * Tests the outgoing-call path, in which the ordered NEW_OUTGOING_CALL broadcast reaches the app's
 * receiver. With confirmation on, the receiver cancels the dial and opens CallConfirm; once the
 * user confirms, the re-sent dial passes once and queues AreaCodeService command 4. Service codes
 * and emergency numbers always pass, and with confirmation off the number passes at once and is
 * marked as contacted. dial is static because MissedCallTest reuses it, and
 * CallConfirm.alreadyConfirmed is static state that setUp resets.
 */
package belvenex.rocketdial.listenerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.pro.data.AppSettings;
import belvenex.rocketdial.trail.R;
import devicestub.DeviceData;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallerIdTest.Sdk19Context.class)
public class OutgoingCallTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		DeviceData.installSample(null);
		// Set by a confirm click; left true, it would let this test's first dial through without
		// confirming.
		CallConfirm.alreadyConfirmed = false;
		AppSettings.phoneNumberFormat = 0; // as a new process has it
	}

	private void confirmation(boolean on) {
		// commit() writes synchronously, so the receiver reads the new value on the next dial.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_call_confirm", on).commit();
	}

	/** Sends the ordered NEW_OUTGOING_CALL broadcast as the phone does; returns its final result data. */
	static String dial(Application app, String number) {
		// A one-element array lets the anonymous receiver hand its result back out.
		final String[] result = new String[1];
		// The final receiver runs after the app's receiver and reads the result data. The initial
		// data is the number, so a broadcast left alone returns it, while a cancelled dial returns
		// null.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		// Ordered broadcasts, final receiver included, are delivered only when the main looper
		// idles.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void confirmationStopsDialShowsContactAndCallGoesThroughOnce() {
		confirmation(true);

		// Null result data means the dial was cancelled, and no command is sent yet.
		assertNull(dial(app, "2125550147"));
		assertNull(shadowOf(app).getNextStartedService());
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(CallConfirm.class.getName(), shown.getComponent().getClassName());
		assertEquals("2125550147", shown.getStringExtra("CONTACT_PHONENUMBER"));

		CallConfirm confirm = Robolectric.buildActivity(CallConfirm.class, shown).setup().get();
		assertEquals("Mary Jones", text(confirm, R.id.callconfirm_name));
		assertEquals("(212) 555-0147", text(confirm, R.id.callconfirm_number));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.callconfirm_photo).getVisibility());

		confirm.findViewById(R.id.callconfirm_call).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:2125550147", call.getData().toString());
		assertTrue(confirm.isFinishing());

		// the platform sends the placed call again: it passes once, and its outgoing command goes out
		assertEquals("2125550147", dial(app, "2125550147"));
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals(4, command.getIntExtra("COMMAND", 0));
		assertEquals("2125550147", command.getStringExtra("CONTACT_PHONENUMBER"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(CallConfirm.alreadyConfirmed);

		assertNull(dial(app, "2125550147"));
	}

	@Test
	public void codesAndEmergencyNumbersPassAndConfirmationOffMarksAndSendsCommandAtOnce() {
		confirmation(true);
		// Codes and the emergency number pass unchanged even with confirmation on, and open no
		// screen and send no command.
		for (String number : new String[] { "*#06#", "#31#", "112" }) {
			assertEquals(number, dial(app, number));
			assertNull(number, shadowOf(app).getNextStartedActivity());
			assertNull(number, shadowOf(app).getNextStartedService());
		}

		confirmation(false);
		assertEquals("5035550123", dial(app, "5035550123"));
		assertNull(shadowOf(app).getNextStartedActivity());
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals("custom.action.AreaCodeService", command.getAction());
		assertEquals(4, command.getIntExtra("COMMAND", 0));
		// the dialled call goes off hook: its command carries the outgoing direction
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5035550123");
		// The broadcast carries no extras; the receiver reads the state set on the shadow just
		// above.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent offHook = shadowOf(app).getNextStartedService();
		assertEquals(2, offHook.getIntExtra("COMMAND", 0));
		assertEquals(2, offHook.getIntExtra("CALLING_TYPE", 0));

		final ArrayList<String> marked = new ArrayList<String>();
		// AsyncTask work runs on the calling thread, so the marking the receiver starts has
		// finished by the looper idle below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The override records the number it is called with, so the test can check that marking
		// happened.
		new Listener_Outgoing() {
			@Override
			void markAsContacted(String number) {
				marked.add(number);
			}
		}.onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5035550123"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5035550123", marked.get(0));
	}

	@Test
	public void callWithConfirmOpensConfirmationAndCancelPlacesNoCall() {
		// Set by the caller; cancelling must clear it again, as asserted at the end.
		CallConfirm.fromCallerId = true;
		// Opens the confirmation screen directly, without an outgoing broadcast.
		Common.callWithConfirm(app, "5035550123");

		Intent shown = shadowOf(app).getNextStartedActivity();
		CallConfirm confirm = Robolectric.buildActivity(CallConfirm.class, shown).setup().get();
		assertEquals("John Smith", text(confirm, R.id.callconfirm_name));

		// Cancel finishes the screen without placing a call and leaves both static flags false.
		confirm.findViewById(R.id.callconfirm_cancel).performClick();
		assertTrue(confirm.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(CallConfirm.alreadyConfirmed);
		assertFalse(CallConfirm.fromCallerId);
	}
}
