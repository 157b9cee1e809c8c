/*
 * loadDatabase refills a static table with the chosen region's rows and sets the country code and
 * North American flag that go with it. getLocation reads only that shared state, so it answers for
 * whichever region was loaded last, and finds nothing before any load. A number is reduced to
 * digits, stripped of its international or trunk prefix, and looked up by its longest leading run
 * of one to four digits that the table holds.
 */
package belvenex.rocketdial.pro.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import belvenex.rocketdial.pro.Logger;

/**
 * The place of a phone number from its area code, for one region ("USA", "UK" or "CHINA"),
 * read from the assets file phonelocator.txt (lines REGION|code|place).
 */
public class PhoneLocator {

	private static final String TAG = "PhoneLocator";

	public static boolean databaseLoaded = false;

	private static final HashMap<String, String> places = new HashMap<String, String>();
	private static String countryCode = "1";
	private static boolean northAmerica = true;

	/** Loads the area codes of the region. */
	public static void loadDatabase(Context context, String region) {
		BufferedReader reader = null;
		try {
			places.clear();
			// The table is cleared before the region settings change, so a failed read can never
			// mix rows of two regions.
			northAmerica = region.equals("USA");
			// Any region other than USA or UK takes 86.
			countryCode = northAmerica ? "1" : region.equals("UK") ? "44" : "86";
			reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("phonelocator.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\\|");
				// Lines of another region or another shape are skipped; a code listed twice keeps
				// the place read last.
				if (fields.length == 3 && fields[0].equals(region))
					places.put(fields[1], fields[2]);
			}
			// Set only after the whole file is read; a failure is logged and leaves the flag as it
			// was, with places holding the rows read before it.
			databaseLoaded = true;
		} catch (Exception e) {
			Logger.logException(TAG, e);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	}

	/** The place of the number's area code, or null when the number has none of the region's. */
	public static String getLocation(Context context, String number) {
		if (number == null)
			return null;
		String digits = number.replaceAll("[^0-9+]", "");
		// Trace "+15035550123" with USA loaded: international is "15035550123", the code "1" is
		// cut off to leave "5035550123", and ten digits pass the check below.
		String international = digits.startsWith("+") ? digits.substring(1)
				: digits.startsWith("00") ? digits.substring(2) : null;
		if (international != null) {
			// A number with another country's prefix, such as "+442079460000" while USA is loaded,
			// has no place.
			if (!international.startsWith(countryCode))
				return null;
			digits = international.substring(countryCode.length());
		} else if (northAmerica && digits.length() == 11 && digits.startsWith("1")) {
			digits = digits.substring(1);
		} else if (!northAmerica && digits.startsWith("0")) {
			digits = digits.substring(1);
		}
		// A seven-digit North American number such as "5550123" finds no place.
		if (northAmerica && digits.length() != 10)
			return null;
		// Longest prefix first: "5035" is tried, then "503" if "5035" has no entry, and so on down
		// to one digit.
		for (int length = Math.min(4, digits.length()); length > 0; length--) {
			String place = places.get(digits.substring(0, length));
			if (place != null)
				return place;
		}
		return null;
	}
}
