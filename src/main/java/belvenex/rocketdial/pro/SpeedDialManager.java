/*
 * Keeps the speed-dial slots in step in two places: the in-memory list RocketDial.speedDials and
 * the default preferences. assignSpeedDial remembers the slot and starts the system phone picker.
 * When the activity forwards the result, storePickedNumber reads the chosen number and writes it
 * to both places. The two calls must come in that order, because the remembered slot is the only
 * link between the request and its result.
 */
package belvenex.rocketdial.pro;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import belvenex.rocketdial.model.PhoneEntry;
import belvenex.rocketdial.pro.utils.LogPrint;

/**
 * The speed dials (RocketDial.speedDialManager): 100 slots kept in the default preferences
 * under "speeddial_SLOT". A slot is assigned by picking a phone number of the contacts; the
 * pick's result comes back to the activity's onActivityResult, which hands it to
 * storePickedNumber.
 */
public class SpeedDialManager {

	private static final String TAG = "SpeedDialManager";
	/**
	 * Keys run from speeddial_0 to speeddial_99.
	 */
	public static final int SLOTS = 100;
	public static final int REQUEST_PICK_NUMBER = 4001;

	private final Activity activity;
	/**
	 * -1 means no pick is waiting. It is reset only after a number has been stored, so a cancelled
	 * or failed pick leaves the slot pending.
	 */
	private int pendingSlot = -1;

	public SpeedDialManager(Activity activity) {
		this.activity = activity;
	}

	/** The 100 slots as stored; an unassigned slot's entry has no number. */
	public static ArrayList<PhoneEntry> loadSpeedDials(Context context) {
		ArrayList<PhoneEntry> slots = new ArrayList<PhoneEntry>(SLOTS);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		for (int i = 0; i < SLOTS; i++)
			slots.add(new PhoneEntry(prefs.getString("speeddial_" + i, null)));
		return slots;
	}

	/** Asks for a phone number for the slot. */
	public void assignSpeedDial(int slot) {
		try {
			// Set before the picker starts so that the result lands in this slot. A newer call
			// replaces the slot.
			pendingSlot = slot;
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI),
					REQUEST_PICK_NUMBER);
		} catch (Exception e) {
			LogPrint.LogException(TAG, e);
		}
	}

	/** Stores the phone number that the pick's result names in the slot asked for last. */
	public void storePickedNumber(Intent data) {
		Cursor c = null;
		try {
			if (pendingSlot < 0 || data == null || data.getData() == null)
				return;
			c = activity.getContentResolver().query(data.getData(), new String[] { Phone.NUMBER },
					null, null, null);
			if (c == null || !c.moveToFirst())
				return;
			String number = c.getString(0);
			RocketDial.speedDials.get(pendingSlot).phoneNumber = number;
			// For slot 7 this writes the key speeddial_7. commit writes synchronously, so the
			// value is saved before pendingSlot is reset.
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putString("speeddial_" + pendingSlot, number).commit();
			pendingSlot = -1;
		} catch (Exception e) {
			LogPrint.LogException(TAG, e);
		} finally {
			if (c != null)
				c.close();
		}
	}
}
