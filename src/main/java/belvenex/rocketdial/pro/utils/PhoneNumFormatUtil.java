/*
 * restoreFormat copies the pattern string out of the default preferences, and
 * initializeNumberPatternHash indexes it by digit count. Both must run, in that order, before
 * format uses a changed pattern set. Until then format reads the map built last, which starts
 * empty and leaves every number unchanged.
 */
package belvenex.rocketdial.pro.utils;

import java.util.HashMap;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's own number formats (phonenumber_format "7"). They are kept in the preference
 * "custom_phonenumber_format" as patterns split by ';', a '#' for each digit, e.g.
 * "###-####;(###) ###-####". A number is formatted by the pattern with as many '#' as it has
 * digits; a number that no pattern fits stays as typed.
 */
public class PhoneNumFormatUtil {

	private static final String TAG = "PhoneNumFormatUtil";
	private static String formats = "";
	private static final HashMap<Integer, String> patternByDigits = new HashMap<Integer, String>();

	public static void restoreFormat(Context context) {
		formats = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("custom_phonenumber_format", "");
	}

	public static void initializeNumberPatternHash() {
		patternByDigits.clear();
		// An empty preference splits into one empty pattern with no '#', so nothing is stored;
		// when two patterns have the same count of '#', the later one replaces the earlier.
		for (String pattern : formats.split(";")) {
			int digits = 0;
			for (int i = 0; i < pattern.length(); i++)
				if (pattern.charAt(i) == '#')
					digits++;
			if (digits > 0)
				patternByDigits.put(digits, pattern);
		}
	}

	public static String format(String number) {
		// The number must not be null; all non-digits, separators included, are dropped before
		// matching.
		String digits = number.replaceAll("[^0-9]", "");
		String pattern = patternByDigits.get(digits.length());
		// A number starting with '+' is never reformatted, even when a pattern fits.
		if (pattern == null || number.startsWith("+"))
			return number;
		StringBuilder out = new StringBuilder();
		int next = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// next cannot run past digits, because the pattern was chosen for having exactly
			// digits.length() '#'; "5550147" with "###-####" gives "555-0147".
			out.append(c == '#' ? digits.charAt(next++) : c);
		}
		LogPrint.LogOut(TAG, number + " -> " + out);
		return out.toString();
	}
}
