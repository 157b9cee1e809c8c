/*
 * App-wide settings kept as mutable statics, so every screen reads the same values and a change is
 * seen on the next read. The values written here are defaults only, in force until the preferences
 * are copied in. Nothing here reads or saves preferences itself.
 */
package belvenex.rocketdial.pro.data;

import android.graphics.Color;

/**
 * Settings of the welcome guide, the contact screens and the list components, filled from the
 * preferences by WelcomeScreen and RocketDial.
 */
public class RD_Configuration {

	public static int mListViewDividerColor = -1;
	public static int m_Config_phoneformattype = 0;
	public static int m_Config_ColorField_Important = Color.WHITE;
	public static int m_Config_ColorField_LessImportant = 0xFF929292;
	public static int m_Config_ColorField_Highlight = 0xFFFA902E;

	public static boolean b_Config_SupportRestrictedContactDB = false;
	public static boolean b_Config_EnableFullScreenMode = false;
	public static boolean b_Config_EnableAutoRotation = true;
	public static boolean b_Config_vibrateOnKeyPress = true;
	public static boolean b_Config_Use24hourformat = true;
	public static boolean m_Config_showUSareaCodeinCallHistory = true;
	public static boolean b_Config_UseCumstomizedColorForContactItem = false;
	public static boolean b_Config_EnableTextShadow = false;
	public static boolean b_Config_2825bugfound = false;

	public static String mLocale = "SYSTEM";
	public static String m_Config_calllogdateformat = "1";

	/** Accounts whose contacts are shown; null = all accounts. */
	public static String[] m_Config_currentAccount = null;
	public static String[] m_Config_currentAccountType = null;

	public static long m_Config_VibrateInterval = 30;
}
