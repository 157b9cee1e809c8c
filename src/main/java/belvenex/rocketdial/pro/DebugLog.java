/*
 * Static forwarders to LogPrint, so callers can log a message or an exception under a tag.
 */
package belvenex.rocketdial.pro;

import belvenex.rocketdial.pro.utils.LogPrint;

/**
 * Log calls of the receivers and the contact pickers; each one is a LogPrint call.
 */
public class DebugLog {

	public static void log(String tag, String msg) {
		LogPrint.LogOut(tag, msg);
	}

	public static void logException(String tag, Exception e) {
		LogPrint.LogException(tag, e);
	}
}
