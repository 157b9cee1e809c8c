package belvenex.rocketdial.pro.ComonUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;

import belvenex.rocketdial.pro.Logger;
import belvenex.rocketdial.pro.RocketDial;
import belvenex.rocketdial.pro.data.AppSettings;
import belvenex.rocketdial.pro.utils.PhoneNumFormatUtil;
import belvenex.rocketdial.trail.R;

/**
 * Telephony helpers shared by the dial pad and the caller ID screens.
 */
public class Common {

	private static final String TAG = "Common";

	/** Country of each AppSettings.phoneNumberFormat from 1 to 6. */
	private static final String[] FORMAT_COUNTRIES = { null, "US", "RU", "UA", "GB", "CN", "TW" };

	// ---- call control (caller ID screens) ----

	/** The application context for the calls below; AreaCodeService.initialize sets it. */
	public static Context context;

	/** "checkbox_htc_answercall_workaround", read by the caller ID screen. */
	public static boolean htcAnswerCallWorkaround = true;

	/** Broadcasts of the quick SMS of the caller ID screen: sent, and delivered. */
	public static final String SMS_SENT_ACTION = "belvenex.rocketdial.SMS_SENT";
	public static final String SMS_DELIVERED_ACTION = "belvenex.rocketdial.SMS_DELIVERED";

	/** Ends the call: rejects the ringing one, else the foreground one. */
	public static void endCall() {
		telecom(context).endCall();
	}

	/** Answers the ringing call. */
	public static void answerCall(Context ctx) {
		telecom(ctx).acceptRingingCall();
	}

	/** After answering: stops a ringer that still sounds. */
	public static void afterAnswerCall() {
		telecom(context).silenceRinger();
	}

	/** True when a call is up (off hook), a call that only rings aside. */
	public static boolean isInCall() {
		TelecomManager telecomManager = telecom(context);
		return telecomManager.isInCall() && !telecomManager.isRinging();
	}

	private static TelecomManager telecom(Context ctx) {
		return (TelecomManager) ctx.getSystemService(Context.TELECOM_SERVICE);
	}

	// ---- call confirmation ----

	/** Opens the call confirmation screen for the number. */
	public static void callWithConfirm(Context context, String number) {
		Intent intent = new Intent(context, belvenex.rocketdial.listenerservice.CallConfirm.class);
		intent.putExtra("CONTACT_PHONENUMBER", number);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ---- numbers ----

	/**
	 * Formats a number after AppSettings.phoneNumberFormat: 0 as typed, 1-6 the numbering plan
	 * of their country, 7 the user's own rules. With applyFormat false the number stays as typed;
	 * with keepPartial a number that the plan cannot format yet stays as typed, else it gives "".
	 */
	public static String formatNumber(String number, boolean applyFormat, boolean keepPartial) {
		if (number == null || !applyFormat)
			return number;
		String formatted = null;
		try {
			int format = AppSettings.phoneNumberFormat;
			if (format == 7)
				formatted = PhoneNumFormatUtil.format(number);
			else if (format > 0 && format < FORMAT_COUNTRIES.length)
				formatted = PhoneNumberUtils.formatNumber(number, FORMAT_COUNTRIES[format]);
			else
				formatted = number;
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		if (formatted == null)
			return keepPartial ? number : "";
		return formatted;
	}

	/** Places a call to the number. */
	public static void dial(Context context, String number) {
		try {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	// ---- dial pad actions ----

	/** Readies a call from the dial pad: stops the key tone that may still sound. */
	public static void prepareCall(Context context) {
		try {
			if (RocketDial.toneGenerator != null)
				RocketDial.toneGenerator.stopTone();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Acts on a number: 1 calls it, 2 writes it a message, 3 adds it to the contacts, and 5
	 * offers these three in a list. extra is not read.
	 */
	public static void performAction(final Context context, final String number, int action, String extra) {
		try {
			switch (action) {
			case 1:
				dial(context, number);
				break;
			case 2:
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			case 3:
				addContact(context, number);
				break;
			case 5:
				String[] items = { context.getString(R.string.dialpad_action_call),
						context.getString(R.string.dialpad_action_message),
						context.getString(R.string.dialpad_action_addcontact) };
				new AlertDialog.Builder(context).setTitle(number)
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								performAction(context, number, which + 1, null);
							}
						}).create().show();
				break;
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/** Opens the contacts app's new-contact screen with the number filled in. */
	public static void addContact(Context context, String number) {
		try {
			Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}
}
