/*
 * Checks the trial counter in LicenseManager and the chain of upgrade, choice, unlock,
 * forgotten-code and buy dialogs shown over RocketDial. startApp installs the device stub, sets a
 * fixed device id that the mail body and payment link must carry, and builds the activity the
 * dialogs use as their context. clickItem and findList find the first ListView inside a dialog's
 * window and click one of its rows.
 */
package belvenex.rocketdial.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import belvenex.rocketdial.pro.ui.ForgetUnlockCodeDialog;
import belvenex.rocketdial.pro.ui.MyMessageDialog;
import belvenex.rocketdial.trail.R;
import devicestub.DeviceData;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private RocketDial activity;

	@Before
	public void startApp() {
		DeviceData.install();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		activity = Robolectric.buildActivity(RocketDial.class).setup().get();
	}

	@Test
	public void trialCountsEachUseAndRefusesTheTwentyFirst() {
		// Each check up to MAX_USED_COUNT succeeds and counts one use, and the next check is
		// refused. Counts are kept per feature, so FEATUREID_GROUPSMS still passes and then
		// reports "1 of 20".
		for (int i = 0; i < LicenseManager.MAX_USED_COUNT; i++)
			assertTrue(LicenseManager.check(activity, LicenseManager.FEATUREID_QUICK_SMS));
		assertFalse(LicenseManager.check(activity, LicenseManager.FEATUREID_QUICK_SMS));
		assertTrue(LicenseManager.check(activity, LicenseManager.FEATUREID_GROUPSMS));

		LicenseManager.showUsedCountToast(activity, RocketDial.mResource, LicenseManager.FEATUREID_GROUPSMS);
		assertEquals("Trial: this feature has been used 1 of 20 times.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upgradeOffersTheStoreAndTheUnlockCode() {
		LicenseManager.showUpgradeRequiredDialog(activity);
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertTrue(upgrade instanceof LicenseValidation);
		assertEquals(activity.getString(R.string.unlockfullversion),
				((TextView) upgrade.findViewById(R.id.lv_dilog_title)).getText().toString());
		// Back must not close the upgrade dialog, only one of its choices.
		upgrade.onBackPressed();
		assertTrue(upgrade.isShowing());

		// Buy closes the upgrade dialog and opens a choice list. Item 0 opens the store page with
		// ACTION_VIEW and closes the list, and item 1 opens UnlockProDialog.
		upgrade.findViewById(R.id.lv_buy).performClick();
		assertFalse(upgrade.isShowing());
		Dialog choices = ShadowDialog.getLatestDialog();
		assertTrue(choices instanceof MyMessageDialog);
		clickItem(choices, 0);
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/details?id=com.inteligeen.rocketdial.prokey", store.getDataString());
		assertFalse(choices.isShowing());

		upgrade.findViewById(R.id.lv_buy).performClick();
		clickItem(ShadowDialog.getLatestDialog(), 1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof UnlockProDialog);
	}

	@Test
	public void unlockRefusesEmptyAndWrongCodes() {
		UnlockProDialog unlock = new UnlockProDialog(activity);
		unlock.show();
		((EditText) unlock.findViewById(R.id.unlock_emailaddressedit)).setText("buyer@mail.example");
		// An empty code, a digits-only code and a mixed-letters code are all rejected with the
		// same toast. The dialog stays open and SETTING_LICENSEVALID is not written.
		for (String code : new String[] { "", "1234567890", "AbCdEfGhIj" }) {
			((EditText) unlock.findViewById(R.id.unlock_unlockcodeedit)).setText(code);
			unlock.findViewById(R.id.unlock_unlocknow).performClick();
			assertEquals("The unlock code does not match.", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(unlock.isShowing());
		assertFalse(LicenseManager.licencebought);
		assertFalse(app.getSharedPreferences("PREFS_NAME_PRIVATE", 0).getBoolean("SETTING_LICENSEVALID", false));

		unlock.findViewById(R.id.unlock_forgetunlockercode).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ForgetUnlockCodeDialog);
	}

	@Test
	public void forgottenCodeMailsTheDeviceIdAndAddress() {
		ForgetUnlockCodeDialog forgot = new ForgetUnlockCodeDialog(activity);
		forgot.show();
		((EditText) forgot.findViewById(R.id.forgetunlock_emailaddressedit)).setText("buyer@mail.example");
		// Retrieve starts a mailto intent whose body carries both the device id and the address
		// typed in.
		forgot.findViewById(R.id.forgetunlock_retrive).performClick();

		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("Retrieve the unlock code", mail.getStringExtra("subject"));
		assertTrue(mail.getStringExtra("body").contains("IMEI= 356938035643809"));
		assertTrue(mail.getStringExtra("body").contains("buyer@mail.example"));
	}

	@Test
	public void buyDialogLinksPayPalUnlockAndForgottenCode() {
		BuyLisenceDialog buy = new BuyLisenceDialog(activity, false);
		buy.show();
		// Buy opens a payment page whose link carries the device id as an IMEI parameter.
		buy.findViewById(R.id.buylicense_buy).performClick();
		Intent paypal = shadowOf(app).getNextStartedActivity();
		assertTrue(paypal.getDataString().startsWith("https://www.paypal.com/"));
		assertTrue(paypal.getDataString().contains("IMEI=356938035643809"));

		// Entering a code closes the buy dialog and opens UnlockProDialog, so the test shows the
		// buy dialog again before each later step.
		buy.findViewById(R.id.buylicense_enterunlockercode).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof UnlockProDialog);
		assertFalse(buy.isShowing());

		buy.show();
		buy.findViewById(R.id.buylicense_forgetunlockercode).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ForgetUnlockCodeDialog);

		buy.show();
		long now = SystemClock.uptimeMillis();
		// A touch-down alone on "no thanks" must close the dialog, so it acts before any click
		// would complete, and the licence stays unbought.
		buy.findViewById(R.id.buylicense_nothanks).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(buy.isShowing());
		assertFalse(LicenseManager.licencebought);
	}

	private static void clickItem(Dialog dialog, int position) {
		ListView list = findList(dialog.getWindow().getDecorView());
		// The main looper is idled before the click so the dialog's list has been filled. A fresh
		// row view built by getView stands in for the clicked child.
		ShadowLooper.idleMainLooper();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Searches depth first and returns the first ListView found, or null when the tree has none.
	 */
	private static ListView findList(android.view.View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
