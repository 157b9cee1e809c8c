package belvenex.rocketdial.pro;

import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.pro.data.RD_Configuration;
import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.pro.utils.RD_Lan_Resource;
import belvenex.rocketdial.trail.R;

/**
 * The dialer's main screen and the app's start: it loads the licence flag, the language, the
 * settings and the contacts, and hosts the dial pad. An intent with CONTACT_PHONENUMBER places
 * a call to that number.
 */
public class RocketDial extends Activity {

	private static final String TAG = "RocketDial";
	public static final String ACCOUNT_ALL = "ACCOUNT_ALL";

	/** The app's string source, in the chosen language. */
	public static RD_Lan_Resource mResource;
	/** The same object as mResource. */
	public static RD_Lan_Resource appResources;
	/** The skin's resources: the app's own, as it ships no skin package. */
	public static Resources themeResources;

	public static float density = 1.0f;
	public static String phonenumbertoAdd;
	public static long mContactIdToEdit = -1;
	public static boolean bset_hdphoto_for_bothcalleridanddb = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			LicenseManager.licencebought = getSharedPreferences("PREFS_NAME_PRIVATE", 0)
					.getBoolean("SETTING_LICENSEVALID", false);

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			RD_Configuration.mLocale = settings.getString("list_language", "SYSTEM");
			mResource = new RD_Lan_Resource(getResources().getAssets(),
					getResources().getDisplayMetrics(), getResources().getConfiguration());
			RD_Lan_Resource.setBaseResource(getResources());
			appResources = mResource;
			themeResources = getResources();
			applyLanguage(this, RD_Configuration.mLocale, false);

			density = getResources().getDisplayMetrics().density;
			bset_hdphoto_for_bothcalleridanddb = settings.getBoolean(
					"checkbox_set_hdphoto_for_bothcalleridanddb", true);
			String account = getSharedPreferences("ROCKETDIAL2.6", Context.MODE_PRIVATE)
					.getString("22SETTING_DEFAULTACCOUNTNAMETYPE_COMBINED1", ACCOUNT_ALL);
			if (account.equals(ACCOUNT_ALL)) {
				RD_Configuration.m_Config_currentAccount = null;
				RD_Configuration.m_Config_currentAccountType = null;
			} else {
				parseaccountstrtoconfiguration(account);
			}

			setContentView(R.layout.rocketdial);
		} catch (Exception e) {
			LogPrint.LogException(TAG, e);
		}
		callNumberOf(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		callNumberOf(intent);
	}

	/** Places a call to the intent's CONTACT_PHONENUMBER, if it has one. */
	private void callNumberOf(Intent intent) {
		String number = intent == null ? null : intent.getStringExtra("CONTACT_PHONENUMBER");
		if (number != null && number.length() > 0)
			Common.dial(this, number);
	}

	/** Marks the app as licensed, after a valid unlock code. */
	public void StoreLicenseValid() {
		getSharedPreferences("PREFS_NAME_PRIVATE", 0).edit()
				.putBoolean("SETTING_LICENSEVALID", true).commit();
		LicenseManager.licencebought = true;
	}

	/**
	 * Reads the accounts whose contacts are shown. The string holds one "name:type" pair per
	 * account, the pairs split by ';', e.g. "me@gmail.com:com.google;SIM:com.android.sim".
	 */
	public static void parseaccountstrtoconfiguration(String accounts) {
		String[] pairs = accounts.split(";");
		RD_Configuration.m_Config_currentAccount = new String[pairs.length];
		RD_Configuration.m_Config_currentAccountType = new String[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			int colon = pairs[i].lastIndexOf(':');
			RD_Configuration.m_Config_currentAccount[i] = colon < 0 ? pairs[i] : pairs[i].substring(0, colon);
			RD_Configuration.m_Config_currentAccountType[i] = colon < 0 ? "" : pairs[i].substring(colon + 1);
		}
	}

	/**
	 * Shows the context's resources, and so every string source sharing their assets, in the
	 * language given ("SYSTEM" = the device's, else a code such as "de" or "zh_CN").
	 */
	public static void changeLanguage(Context context, String language, boolean unused) {
		Locale locale = Resources.getSystem().getConfiguration().locale;
		if (language != null && !language.equals("SYSTEM")) {
			String[] parts = language.split("_");
			locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		}
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static void applyLanguage(Activity activity, String language, boolean unused) {
		changeLanguage(activity, language, unused);
	}
}
