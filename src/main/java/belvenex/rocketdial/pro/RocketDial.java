/*
 * Sets up the app's shared static state and the main dial screen, then hands the dial pad its
 * contacts and this activity as its callback. onCreate runs in a fixed order: licence flag,
 * language and string resources, account filter, layout, pad settings, speed dials and contacts,
 * the results list, and last the DialPad. Lookups come back through onContactsFound, which
 * rebuilds the list rows; tapping a row puts its number into the pad. Most settings go into static
 * fields of AppSettings, RD_Configuration and this class, where other code reads them.
 */
package belvenex.rocketdial.pro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import belvenex.rocketdial.model.PhoneEntry;

import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.pro.ComonUtils.SystemHelper;
import belvenex.rocketdial.pro.data.AppSettings;
import belvenex.rocketdial.pro.data.ContactLookup;
import belvenex.rocketdial.pro.data.ContactRecord;
import belvenex.rocketdial.pro.data.RD_Configuration;
import belvenex.rocketdial.pro.ui.DialPadController;
import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.pro.utils.RD_Lan_Resource;
import belvenex.rocketdial.trail.R;

/**
 * The dialer's main screen and the app's start: it loads the licence flag, the language, the
 * settings and the contacts, and hosts the dial pad. An intent with CONTACT_PHONENUMBER places
 * a call to that number.
 */
public class RocketDial extends Activity implements DialPadController, DialPadCallback {

	private static final String TAG = "RocketDial";
	/**
	 * The stored account value that clears the account filter.
	 */
	public static final String ACCOUNT_ALL = "ACCOUNT_ALL";

	/** The app's string source, in the chosen language. */
	public static RD_Lan_Resource mResource;
	/** The same object as mResource. */
	public static RD_Lan_Resource appResources;
	/** The skin's resources: the app's own, as it ships no skin package. */
	public static Resources themeResources;

	/**
	 * The screen density, read in onCreate; it stays 1.0 until then.
	 */
	public static float density = 1.0f;
	public static String phonenumbertoAdd;
	public static long mContactIdToEdit = -1;
	public static boolean bset_hdphoto_for_bothcalleridanddb = true;

	// Dial pad
	public static ContactSearcher contactSearcher = new ContactSearcher();
	/** The key tone generator, made by the dial pad on its first tone. */
	public static ToneGenerator toneGenerator;
	public static String buttonTextColor = "#FFFFFF";
	/** Text size (sp) of the key labels; the side-button styles 1 and 2 have narrower keys. */
	public static float buttonLabelSize = 14;
	public static float sideStyleButtonLabelSize = 12;
	public static ArrayList<PhoneEntry> speedDials = new ArrayList<PhoneEntry>();
	public static SpeedDialManager speedDialManager;

	/**
	 * Set in onCreate from the layout; the row click listener and onContactsFound read it.
	 */
	private DialPad dialPad;
	/** The list's rows: "name" and "number" of each contact the last lookup found. */
	private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter rowAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The stored licence state, false when nothing was saved.
			LicenseManager.licencebought = getSharedPreferences("PREFS_NAME_PRIVATE", 0)
					.getBoolean("SETTING_LICENSEVALID", false);

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			RD_Configuration.mLocale = settings.getString("list_language", "SYSTEM");
			mResource = new RD_Lan_Resource(getResources().getAssets(),
					getResources().getDisplayMetrics(), getResources().getConfiguration());
			// The string source and the base resource are in place before applyLanguage changes
			// the locale of the activity's resources.
			RD_Lan_Resource.setBaseResource(getResources());
			appResources = mResource;
			themeResources = getResources();
			applyLanguage(this, RD_Configuration.mLocale, false);

			density = getResources().getDisplayMetrics().density;
			bset_hdphoto_for_bothcalleridanddb = settings.getBoolean(
					"checkbox_set_hdphoto_for_bothcalleridanddb", true);
			String account = getSharedPreferences("ROCKETDIAL2.6", Context.MODE_PRIVATE)
					.getString("22SETTING_DEFAULTACCOUNTNAMETYPE_COMBINED1", ACCOUNT_ALL);
			// The all-accounts value leaves both account arrays null; any other value is parsed
			// into name and type arrays.
			if (account.equals(ACCOUNT_ALL)) {
				RD_Configuration.m_Config_currentAccount = null;
				RD_Configuration.m_Config_currentAccountType = null;
			} else {
				parseaccountstrtoconfiguration(account);
			}

			// The layout must be set before the findViewById calls below.
			setContentView(R.layout.rocketdial);

			// Settings, speed dials and contacts load before the pad is set up, since setContacts
			// is passed ContactLookup.contacts.
			loadDialPadSettings(settings);
			speedDials = SpeedDialManager.loadSpeedDials(this);
			speedDialManager = new SpeedDialManager(this);
			ContactLookup.loadContacts(this);

			// Each row is a map of "name" and "number", bound to the two text lines of the
			// platform's two-line list item.
			rowAdapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
					new String[] { "name", "number" }, new int[] { android.R.id.text1, android.R.id.text2 });
			ListView list = (ListView) findViewById(R.id.rocketdial_results);
			list.setAdapter(rowAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping a row copies its number into the pad; that is an empty string if the
					// contact had no number.
					dialPad.setPhoneNumber(rows.get(position).get("number"));
				}
			});

			dialPad = (DialPad) findViewById(R.id.dialpad);
			dialPad.searchMode = 1;
			dialPad.setFilterFlags(true, false, true, true, false, false, false, false, false,
					false, false, false, false, false);
			dialPad.setContacts(ContactLookup.contacts);
			dialPad.initializeLayout(this);
			// The callback is set last. LookupTask skips a null callback, so lookups report here
			// only after this call.
			dialPad.setCallback(this);
		} catch (Exception e) {
			// A failure anywhere above skips the rest of the setup, and it is only logged.
			LogPrint.LogException(TAG, e);
		}
		// This runs even if setup failed, so a CONTACT_PHONENUMBER extra is still dialed.
		callNumberOf(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent returning the newest intent.
		setIntent(intent);
		callNumberOf(intent);
	}

	/** Places a call to the intent's CONTACT_PHONENUMBER, if it has one. */
	private void callNumberOf(Intent intent) {
		String number = intent == null ? null : intent.getStringExtra("CONTACT_PHONENUMBER");
		// A missing or empty extra places no call.
		if (number != null && number.length() > 0)
			Common.dial(this, number);
	}

	/** Reads the dial pad's settings; the defaults give the plain pad. */
	private void loadDialPadSettings(SharedPreferences settings) {
		loadNumberFormat(this, settings);
		// A non-numeric stored value makes parseInt throw; onCreate's catch then logs it and skips
		// the rest of the setup.
		AppSettings.dialPadStyle = Integer.parseInt(settings.getString("dialpad_style", "0"));
		AppSettings.skin = settings.getString("dialpad_skin", "1");
		AppSettings.t9Language = Integer.parseInt(settings.getString("t9_language", "0"));
		AppSettings.dtmfToneEnabled = settings.getBoolean("checkbox_dialpad_tones", true);
		AppSettings.vibrateEnabled = settings.getBoolean("checkbox_dialpad_vibrate", true);
	}

	/** Reads "phonenumber_format" into AppSettings.phoneNumberFormat, "0" as the system language's format. */
	public static void loadNumberFormat(Context context, SharedPreferences settings) {
		String format = settings.getString("phonenumber_format", "0");
		// "0" follows the device's language, worked out by formatOfLanguage; any other value must
		// be a number.
		AppSettings.phoneNumberFormat = format.equals("0")
				? formatOfLanguage(context.getResources().getConfiguration().locale)
				: Integer.parseInt(format);
		// Format 7 also loads the user's own patterns: restoreFormat first, then the table
		// rebuild.
		if (AppSettings.phoneNumberFormat == 7) {
			SystemHelper.init(context);
			SystemHelper.update();
		}
	}

	/** The number format that "0" (the system's language) stands for, as the caller ID screens read it. */
	private static int formatOfLanguage(Locale locale) {
		String language = locale.getLanguage(), country = locale.getCountry();
		// The tests run in order: any English locale gives 1, Chinese outside TW 5, Russian 2,
		// then country GB 4, TW 6 (so zh_TW gets 6), Ukrainian 3, and anything else 0. en_GB gets
		// 1, as the language test comes first.
		return language.equals("en") ? 1 : language.equals("zh") && !country.equals("TW") ? 5 : language.equals("ru") ? 2
				: country.equals("GB") ? 4 : country.equals("TW") ? 6 : language.equals("uk") ? 3 : 0;
	}

	/** Shows the contacts that the dial pad's lookup found, each with its matching number. */
	public void onContactsFound(ArrayList results) {
		try {
			rows.clear();
			// The keys are the pad's current number, so each row shows a number that holds those
			// digits.
			String keys = dialPad.phoneNumberBuffer.toString();
			for (Object o : results) {
				ContactRecord record = (ContactRecord) o;
				String number = ContactSearcher.numberContaining(record, keys);
				// When no number holds the keys, the contact's first number is shown; a contact
				// with no numbers gets an empty string.
				if (number == null && !record.numbers.isEmpty())
					number = record.numbers.get(0);
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("name", record.displayName);
				row.put("number", number == null ? "" : number);
				rows.add(row);
			}
			// The adapter shares the rows list, so the refresh only needs this notification.
			rowAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogPrint.LogException(TAG, e);
		}
	}

	public void onNumberCleared() {
		// Empties the list when the pad's number is cleared.
		rows.clear();
		rowAdapter.notifyDataSetChanged();
	}

	public void onDismiss() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick from the speed-dial number picker is stored; other results and
		// cancels are ignored.
		if (requestCode == SpeedDialManager.REQUEST_PICK_NUMBER && resultCode == RESULT_OK)
			speedDialManager.storePickedNumber(data);
	}

	/** Marks the app as licensed, after a valid unlock code. */
	public void StoreLicenseValid() {
		// commit writes the flag before returning, so the static flag and the next onCreate's read
		// agree.
		getSharedPreferences("PREFS_NAME_PRIVATE", 0).edit()
				.putBoolean("SETTING_LICENSEVALID", true).commit();
		LicenseManager.licencebought = true;
	}

	/**
	 * Reads the accounts whose contacts are shown. The string holds one "name:type" pair per
	 * account, the pairs split by ';', e.g. "me@gmail.com:com.google;SIM:com.android.sim".
	 */
	public static void parseaccountstrtoconfiguration(String accounts) {
		// An empty string gives one account with an empty name and type. lastIndexOf keeps earlier
		// colons in the name, so "a:b:c" gives name "a:b" and type "c". A pair without ':' gets an
		// empty type.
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
		// The system locale is the starting point, used for "SYSTEM" and for null.
		Locale locale = Resources.getSystem().getConfiguration().locale;
		if (language != null && !language.equals("SYSTEM")) {
			String[] parts = language.split("_");
			// Only the first two parts are used: "zh_CN" gives language zh and country CN.
			locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		}
		Resources res = context.getResources();
		// A copy of the current configuration, so only the locale changes.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * The entry point onCreate uses; it works for any Activity by passing it on as the Context.
	 */
	public static void applyLanguage(Activity activity, String language, boolean unused) {
		changeLanguage(activity, language, unused);
	}
}
