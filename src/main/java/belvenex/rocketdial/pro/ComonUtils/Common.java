package belvenex.rocketdial.pro.ComonUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import belvenex.rocketdial.pro.Logger;
import belvenex.rocketdial.pro.data.AppSettings;
import belvenex.rocketdial.pro.utils.PhoneNumFormatUtil;

/**
 * Telephony helpers shared by the dial pad and the caller ID screens.
 */
public class Common {

	private static final String TAG = "Common";

	/** Country of each AppSettings.phoneNumberFormat from 1 to 6. */
	private static final String[] FORMAT_COUNTRIES = { null, "US", "RU", "UA", "GB", "CN", "TW" };

	// ---- call control (caller ID screens) ----

	// ---- call confirmation ----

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
}
