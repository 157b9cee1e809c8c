/*
 * Static logging front for the dial pad and caller ID code. Every method forwards to LogPrint: the
 * two message methods do the same, and so do the three exception methods.
 */
package belvenex.rocketdial.pro;

import belvenex.rocketdial.pro.utils.LogPrint;

/**
 * Log calls of the caller ID screens and the dial pad; each one is a LogPrint call.
 */
public class Logger {

	public static void log(String tag, String msg) {
		LogPrint.LogOut(tag, msg);
	}

	public static void log(String tag, Exception e) {
		LogPrint.LogException(tag, e);
	}

	public static void logException(String tag, Exception e) {
		LogPrint.LogException(tag, e);
	}

	public static void error(String tag, Exception e) {
		LogPrint.LogException(tag, e);
	}

	public static void debug(String tag, String msg) {
		LogPrint.LogOut(tag, msg);
	}
}
