/*
 * Tests AddPhoneNumberToExistingContact, which adds the static RocketDial.phonenumbertoAdd to one
 * raw contact of an existing contact. setUp loads a small provider fixture, marks the contact
 * cache for reload and sets the number and the edit id; tearDown clears the configured account
 * arrays, which are static. Tests open the activity, use its account picker, number list and OK or
 * Cancel buttons, then read each raw contact's phones back from the provider with phonesOf.
 */
package belvenex.rocketdial.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.StringReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import belvenex.rocketdial.pro.data.ContactData;
import belvenex.rocketdial.pro.data.RD_Configuration;
import belvenex.rocketdial.trail.R;
import devicestub.DeviceData;
import devicestub.DeviceDataProvider;

@RunWith(RobolectricTestRunner.class)
public class AddPhoneNumberTest {

	// Contact 1 has two raw contacts (1: Google, 2: SIM); contact 2 already holds the number.
	private static final String DATA = "contact|Anna Berg|anna@gmail.example|com.google\n"
			+ "phone|5550111|1\n"
			+ "account|SIM|com.android.sim\n"
			+ "contact|Bo Lind|bo@gmail.example|com.google\n"
			+ "phone|5550100|2\n";

	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		DeviceData.install();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Loads the fixture into the application's own resolver, the one the activity queries.
		DeviceDataProvider.load(resolver, new StringReader(DATA));
		// The cache outlives a test: the provider is new, so it is read again.
		ContactData.getInstance(RuntimeEnvironment.getApplication()).needreloadcontact = true;
		// A number contact 2 already holds, so the cache holds it before saving and must drop it
		// afterwards.
		RocketDial.phonenumbertoAdd = "5550100";
		// -1 here; saving sets it to the edited contact's id.
		RocketDial.mContactIdToEdit = -1;
	}

	@After
	public void tearDown() {
		RD_Configuration.m_Config_currentAccount = null;
		RD_Configuration.m_Config_currentAccountType = null;
	}

	private AddPhoneNumberToExistingContact open(int contactId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPhoneNumberToExistingContact.class);
		intent.putExtra("CONTACTID", contactId);
		intent.putExtra("LOOKUPKEY", "lookup" + contactId);
		// setup() runs the lifecycle, so the views and the account label are filled before they
		// are read.
		return Robolectric.buildActivity(AddPhoneNumberToExistingContact.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.addphone_existingcontact_phonenumbers);
		// Builds the first row straight from the adapter, without laying out the list.
		return list.getAdapter().getView(0, null, list);
	}

	/** The phone numbers stored on a raw contact, as "number/type". */
	private String phonesOf(long rawId) {
		StringBuilder sb = new StringBuilder();
		// Sorting by number fixes the order, so the result can be compared as one string; a raw
		// contact with no phones gives "".
		Cursor c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE },
				Phone.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rawId) }, Phone.NUMBER);
		while (c.moveToNext())
			sb.append(c.getString(0)).append('/').append(c.getInt(1)).append(' ');
		c.close();
		return sb.toString().trim();
	}

	@Test
	public void addsNumberToTheAccountChosen() {
		AddPhoneNumberToExistingContact a = open(1);

		assertEquals("Anna Berg", text(a, R.id.addphone_existingcontact_displayname));
		// With no account configured, the last raw contact whose account is in use is taken.
		assertEquals("SIM (com.android.sim)", text(a, R.id.addphone_existingnumber_accountlist));
		View row = row(a);
		assertEquals("5550100", ((EditText) row.findViewById(R.id.phoneitem_number)).getText().toString());
		// The new number defaults to the Mobile type, stored as 2 as the save check below shows.
		assertEquals("Mobile", ((TextView) row.findViewById(R.id.phoneitem_type)).getText().toString());

		a.findViewById(R.id.addphone_existingnumber_chooseaccount_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The picker's list is found by walking the dialog's view tree.
		ListView items = findList(dialog.getWindow().getDecorView());
		assertEquals(2, items.getAdapter().getCount());
		// Item 1 is the SIM account, so clicking item 0 picks the Google one.
		assertEquals("SIM (com.android.sim)", items.getAdapter().getItem(1));
		shadowOf(items).performItemClick(0);
		assertFalse(dialog.isShowing());
		assertEquals("anna@gmail.example (Google)", text(a, R.id.addphone_existingnumber_accountlist));

		ContactData data = ContactData.getInstance(a);
		// Before saving, the cache still maps the number, held by contact 2.
		assertTrue(data.phone_contact_map.containsKey("5550100"));
		a.findViewById(R.id.addphone_existingcontact_bottombar_ok).performClick();

		// The number went to raw contact 1, the Google account chosen, and not to the SIM raw
		// contact 2.
		assertEquals("5550100/2 5550111/1", phonesOf(1));
		assertEquals("", phonesOf(2));
		assertEquals("The number was added to the contact", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(1, RocketDial.mContactIdToEdit);
		assertTrue(data.needreloadcontact);
		// Saving marks the cache for reload and removes the number from the map.
		assertFalse(data.phone_contact_map.containsKey("5550100"));
	}

	@Test
	public void configuredAccountIsTakenElseTheFirstRawContact() {
		// Name and type differ in case from the fixture's, yet still select the SIM raw contact.
		RD_Configuration.m_Config_currentAccount = new String[] { "sim" };
		RD_Configuration.m_Config_currentAccountType = new String[] { "COM.ANDROID.SIM" };
		assertEquals("SIM (com.android.sim)", text(open(1), R.id.addphone_existingnumber_accountlist));

		// An account no raw contact belongs to falls back to the first raw contact, the Google
		// one.
		RD_Configuration.m_Config_currentAccount = new String[] { "nobody@gmail.example" };
		RD_Configuration.m_Config_currentAccountType = new String[] { "com.google" };
		assertEquals("anna@gmail.example (Google)", text(open(1), R.id.addphone_existingnumber_accountlist));
	}

	@Test
	public void editedNumberIsStored() {
		AddPhoneNumberToExistingContact a = open(2);
		ListView list = (ListView) a.findViewById(R.id.addphone_existingcontact_phonenumbers);
		// Measuring and laying out give the list real children, so this EditText is the row the
		// activity reads, unlike the detached one row() builds.
		list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 360, 400);
		((EditText) list.getChildAt(0).findViewById(R.id.phoneitem_number)).setText("555 0199");

		a.findViewById(R.id.addphone_existingcontact_bottombar_ok).performClick();

		// Raw contact 3 belongs to contact 2; the edited text is stored as typed, with type 2,
		// next to the number it already had.
		assertEquals("555 0199/2 5550100/2", phonesOf(3));
	}

	@Test
	public void cancelOrUnknownContactClosesWithoutWriting() {
		AddPhoneNumberToExistingContact a = open(1);
		a.findViewById(R.id.addphone_existingcontact_bottombar_cancel).performClick();
		assertTrue(a.isFinishing());

		// No contact 99 exists, so the activity finishes during setup.
		assertTrue(open(99).isFinishing());
		// Runs any posted work before checking that the provider was left unchanged.
		ShadowLooper.idleMainLooper();
		assertEquals("5550111/1", phonesOf(1));
		assertEquals("", phonesOf(2));
	}

	/**
	 * Depth-first search that returns the first ListView found, or null.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = findList(g.getChildAt(i));
				if (l != null)
					return l;
			}
		}
		return null;
	}
}
