/*
 * Keeps the call state of the phone in statics across the separate intents that the call receivers
 * and the caller ID screen send to this started service. A ringing command stores the number and
 * time and sets ringingUnanswered. Answering, dialling out or calling back clears that flag. If
 * the flag is still set when the idle command arrives, the service builds the missed-call screen
 * intent, shows it and arms an alarm. The alarm returns as command 13 and shows the screen again
 * until a listener clears pendingMissedCall. A ringer mode saved by command 8 is put back on idle,
 * and initialize reloads the settings on create and again on every ring.
 */
package belvenex.rocketdial.listenerservice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.pro.Logger;
import belvenex.rocketdial.pro.RocketDial;

/**
 * Runs the numbered COMMANDs that the call receivers and the caller ID screen send to
 * "custom.action.AreaCodeService": 2 off hook, 3 idle (the call ended), 4 new outgoing call,
 * 5 ringing, 6 the caller ID screen calls back, 8 the caller ID screen muted the ringer,
 * 13 missed-call alarm. Its statics are the call settings the receivers and screens read.
 */
public class AreaCodeService extends Service {

	private static final String TAG = "AreaCodeService";

	/**
	 * These settings are overwritten by initialize on every onCreate and every ringing command, so
	 * the values set here only last until the first read.
	 */
	public static boolean callConfirmEnabled = false;
	public static boolean showContactPhoto = true;
	public static boolean areaCodeEnabled = true;
	public static boolean answerWorkaround = true;
	/** 0 call directly, 1 call after confirmation, 2 / 3 call back after 3 / 8 seconds. */
	public static int callbackMode = 0;

	/** The caller ID screen on show, or null. */
	public static Activity callerIdActivity;
	/** The missed call screen on show, or null. */
	public static Activity missedCallActivity;

	// ---- missed and outgoing calls ----
	/** The last missed call's screen until it is called back or ignored; the missed-call alarm reopens it. */
	static Intent pendingMissedCall;
	/** How long after the missed-call screen the alarm shows it again. */
	private static final long MISSED_CALL_ALARM_DELAY = 5 * 60 * 1000;
	/** A call rang (COMMAND 5) and was not answered, dialled out or called back yet: its number and time. */
	private static boolean ringingUnanswered = false;
	/**
	 * Taken from the ringing intent's CONTACT_PHONENUMBER extra, so it is null when that extra was
	 * missing.
	 */
	private static String ringingNumber;
	/**
	 * Wall-clock milliseconds at the moment the ringing command arrived; the missed-call screen is
	 * given this time, not the time the call ended.
	 */
	private static long ringingTime;

	/** The ringer mode before the caller ID screen muted it (COMMAND 8), -1 when not muted. */
	private static int savedRingerMode = -1;

	/** Reads the call settings and the number format from the preferences, and gives Common its context. */
	public static void initialize(Context context) {
		// A failure is logged and stops the reading: settings read before the failing line keep
		// their new values and later ones keep their old values.
		try {
			// The application context is stored, so Common's static field does not hold on to this
			// service.
			Common.context = context.getApplicationContext();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			areaCodeEnabled = preferences.getBoolean("parent_checkbox_showusareacode_switch", true);
			answerWorkaround = preferences.getBoolean("checkbox_htc_answercall_workaround", true);
			// The preference is stored as a string, so it is parsed; for example "2" gives
			// callbackMode 2. A non-numeric value throws and lands in the catch.
			callbackMode = Integer.parseInt(preferences.getString("callerid_callback_mode", "0"));
			callConfirmEnabled = preferences.getBoolean("checkbox_call_confirm", false);
			showContactPhoto = preferences.getBoolean("checkbox_callconfirm_show_contactphoto", true);
			RocketDial.loadNumberFormat(context, preferences);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialize(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service is only driven by started intents.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no command. START_NOT_STICKY keeps the system from restarting the
		// service without an intent.
		if (intent == null)
			return START_NOT_STICKY;
		try {
			String number = intent.getStringExtra("CONTACT_PHONENUMBER");
			// COMMAND defaults to 0, which matches no case, so an intent without it is only
			// logged.
			Logger.log(TAG, "COMMAND " + intent.getIntExtra("COMMAND", 0) + " number " + number);
			switch (intent.getIntExtra("COMMAND", 0)) {
			case 2: // off hook: the call is answered, the caller ID screen has done its work
				// Clearing the flag here keeps the later idle command from counting an answered
				// call as missed.
				ringingUnanswered = false;
				closeCallerId();
				break;
			case 3: // idle: the call ended
				// The ringer is restored on every idle, whether or not the call was missed.
				restoreRinger();
				closeCallerId();
				// For example, the sequence 5 then 3 shows the missed-call screen, while 5, 2, 3
				// or 5, 4, 3 shows nothing because the second command cleared the flag.
				if (ringingUnanswered) { // it rang and ended unanswered: a missed call
					ringingUnanswered = false;
					// The intent is kept for the alarm to reopen; a newer missed call replaces it.
					pendingMissedCall = CallerID_MissedCall.missedCallIntent(this, ringingNumber, ringingTime);
					startActivity(pendingMissedCall);
					// The alarm uses the same broadcast intent and request code each time, so a
					// second missed call replaces the pending alarm rather than adding another.
					setMissedCallAlarm();
				}
				break;
			case 4: // new outgoing call: its end is no missed call
				ringingUnanswered = false;
				break;
			case 5: // ringing: show the caller ID screen
				// The number and time are kept for the missed-call screen in case the call ends
				// unanswered.
				ringingUnanswered = true;
				ringingNumber = number;
				ringingTime = System.currentTimeMillis();
				// The settings are re-read so that preference changes made since the service
				// started apply to this call.
				initialize(this);
				Intent callerId = new Intent(this, CallerID_orig.class);
				// NEW_TASK is required to start an activity from a Service context.
				callerId.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				callerId.putExtra("CONTACT_PHONENUMBER", number);
				startActivity(callerId);
				break;
			case 6: // the caller ID screen calls the caller back
				ringingUnanswered = false;
				closeCallerId();
				break;
			case 8: // the caller ID screen muted the ringer
				// A missing extra gives -1, which means restoreRinger later changes nothing.
				savedRingerMode = intent.getIntExtra("ORIGINAL_AUDIO_MODE", -1);
				break;
			case 13: // missed-call alarm: the last missed call again, unless called back or ignored
				// A call-back or ignore click sets this to null, so the chain of alarms ends at
				// the next firing.
				if (pendingMissedCall != null) {
					startActivity(pendingMissedCall);
					// Re-arming on every firing makes the screen come back every
					// MISSED_CALL_ALARM_DELAY, which is 5 × 60 × 1000 = 300000 ms, or five
					// minutes.
					setMissedCallAlarm();
				}
				break;
			}
		} catch (Exception e) {
			// A failing command is logged and dropped, and the service still answers
			// START_NOT_STICKY.
			Logger.logException(TAG, e);
		}
		return START_NOT_STICKY;
	}

	/** Broadcasts the missed-call alarm to Listener_Outgoing after MISSED_CALL_ALARM_DELAY. */
	private void setMissedCallAlarm() {
		// setClass makes the broadcast explicit, so only Listener_Outgoing receives it.
		Intent alarm = new Intent("com.rocketdial.pro.missedcallalarm").setClass(this, Listener_Outgoing.class);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + MISSED_CALL_ALARM_DELAY,
				PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Puts back the ringer mode saved by command 8, then resets the saved value to -1 so that a
	 * second idle command restores nothing.
	 */
	private void restoreRinger() {
		if (savedRingerMode != -1) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setRingerMode(savedRingerMode);
			savedRingerMode = -1;
		}
	}

	/**
	 * Finishes the caller ID screen recorded in callerIdActivity and clears the field, so a later
	 * command does not finish it again or keep the reference.
	 */
	private static void closeCallerId() {
		if (callerIdActivity != null) {
			callerIdActivity.finish();
			callerIdActivity = null;
		}
	}
}
