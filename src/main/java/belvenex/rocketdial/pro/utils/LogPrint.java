/*
 * Debug text goes to Log.d, and exceptions go to Log.e with their stack trace; String.valueOf
 * turns a null message into the text "null".
 */
package belvenex.rocketdial.pro.utils;

import android.util.Log;

/**
 * The app's log writer: every log call of the app ends here, in android.util.Log.
 */
public class LogPrint {

	public static void LogOut(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void LogException(String tag, Exception e) {
		Log.e(tag, String.valueOf(e), e);
	}
}
