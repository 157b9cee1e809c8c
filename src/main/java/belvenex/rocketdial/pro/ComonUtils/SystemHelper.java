/*
 * Loads the user's saved number formats and rebuilds the pattern table through two
 * PhoneNumFormatUtil calls, which RocketDial makes in that order for format 7.
 */
package belvenex.rocketdial.pro.ComonUtils;

import android.content.Context;

import belvenex.rocketdial.pro.utils.PhoneNumFormatUtil;

/** The caller ID screens' names for loading the user's own number formats (PhoneNumFormatUtil). */
public class SystemHelper {

	public static void init(Context context) {
		PhoneNumFormatUtil.restoreFormat(context);
	}

	public static void update() {
		PhoneNumFormatUtil.initializeNumberPatternHash();
	}
}
