/*
 * Starts RocketDial under Robolectric and checks what setup reads from seeded preferences and
 * which call intents it fires. Each test installs the device-data provider before building the
 * activity, so the contacts and call-log authorities resolve to it. Preferences must be written
 * before buildActivity().setup(), because setup runs the activity's creation and reads them then.
 */
package belvenex.rocketdial.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import belvenex.rocketdial.pro.data.RD_Configuration;
import devicestub.DeviceData;

@RunWith(RobolectricTestRunner.class)
public class RocketDialTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startLoadsTrialFlagLanguageAndAccounts() {
		DeviceData.install();
		// The language preference lives in the default shared preferences, and the activity's
		// configuration locale is expected to follow it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_language", "de").commit();
		app.getSharedPreferences("ROCKETDIAL2.6", 0).edit()
				.putString("22SETTING_DEFAULTACCOUNTNAMETYPE_COMBINED1", "me@gmail.example:com.google;SIM:com.android.sim")
				.commit();

		RocketDial activity = Robolectric.buildActivity(RocketDial.class).setup().get();

		assertFalse(LicenseManager.licencebought);
		assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
		assertEquals("RocketDial", RocketDial.mResource.getString(belvenex.rocketdial.trail.R.string.app_name));
		assertArrayEquals(new String[] { "me@gmail.example", "SIM" }, RD_Configuration.m_Config_currentAccount);
		assertArrayEquals(new String[] { "com.google", "com.android.sim" }, RD_Configuration.m_Config_currentAccountType);
		// Without a CONTACT_PHONENUMBER extra, setup starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void phoneNumberExtraPlacesCallOnCreateAndOnNewIntent() {
		DeviceData.install();
		// The extra makes setup start an ACTION_CALL intent whose data is "tel:" followed by the
		// digits as given.
		Intent intent = new Intent(app, RocketDial.class).putExtra("CONTACT_PHONENUMBER", "5035550123");
		ActivityController<RocketDial> controller = Robolectric.buildActivity(RocketDial.class, intent).setup();

		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5035550123", call.getData().toString());

		// A second intent to the running activity goes through onNewIntent; getNextStartedActivity
		// pops started intents in order, so the first call was already taken above and this one is
		// the new number.
		controller.newIntent(new Intent(app, RocketDial.class).putExtra("CONTACT_PHONENUMBER", "2125550147"));
		assertEquals("tel:2125550147", shadowOf(app).getNextStartedActivity().getData().toString());
	}
}
