/*
 * Holds app-wide settings as static fields, so every screen reads the same values. The
 * initializers are the defaults in force until a screen loads the preferences.
 */
package belvenex.rocketdial.pro.data;

/**
 * Settings of the caller ID screens and the dial pad, filled from the default preferences by
 * the screens that read them.
 */
public class AppSettings {

	/** 0 as typed, 1 US, 2 RU, 3 UA, 4 GB, 5 CN, 6 TW, 7 the user's own rules. */
	public static int phoneNumberFormat = 0;
	/** 0 USA, 1 UK, 2 CHINA. */
	public static int areaCodeCountry = 0;
	public static int areaCodeRegion = 0;
	public static int dtmfToneVolume = 80;
	/** 0 built in code, 1 right, 2 left, 3 bottom side buttons. */
	public static int dialPadStyle = 0;
	/**
	 * An ARGB colour int with full alpha.
	 */
	public static int secondLanguageTextColor = 0xFF929292;
	public static int t9Language = 0;
	public static int t9MatchOption = 0;
	public static int latinMatchOption = 0;

	public static boolean supportFacebookContacts = true;
	public static boolean use24HourFormat = true;
	public static boolean showAreaCode = true;
	public static boolean areaCodeLookupEnabled = true;
	public static boolean allowRotation = true;
	public static boolean vibrateEnabled = true;
	public static boolean hideActionBar = false;
	public static boolean dtmfToneEnabled = true;
	public static boolean useButtonPictures = true;
	public static boolean useCustomTextColor = false;
	public static boolean gesturesEnabled = true;

	/** "1" yyyy-MM-dd, "2" dd.MM.yyyy. */
	public static String callLogDateFormat = "1";
	/** "1" the app's own drawables. */
	public static String skin = "1";

	public static long vibrateDuration = 30;
}
