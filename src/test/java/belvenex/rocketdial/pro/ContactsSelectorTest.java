/*
 * Exercises the two contact pickers, ContactsSelector and ContactsSelector_new, under Robolectric
 * against a stubbed contacts store filled from the CONTACTS text before every test. open builds a
 * picker for a given action and then calls finishLoading. finishLoading drains the background
 * "choosecontactsthread" looper and then the main looper, so the loaded list is on screen before
 * anything is asserted. names flattens a ListView into one comma-joined string with section
 * headers in brackets, and most tests compare that string against an expected order. The tests
 * cover single and multiple picks, cancelling, the letter side bar, the empty state, two pickers
 * alive at once, and unknown actions.
 */
package belvenex.rocketdial.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import belvenex.rocketdial.model.ContactItem;
import belvenex.rocketdial.pro.ComonUtils.VerticalLabelView;
import belvenex.rocketdial.trail.R;
import devicestub.DeviceData;
import devicestub.DeviceDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class ContactsSelectorTest {

	/**
	 * Each "contact" line starts a record and the "phone" line after it gives that record a
	 * number. "42 Pizza" has no phone line and starts with a digit, and the tests expect it under
	 * the "#" header. The expected rows are [#],42 Pizza,[A],alice,[B],bea,Bob at positions 0 to
	 * 6, and the tests expect contact ids in line order, so "Bob" is 1 and "alice" is 2.
	 */
	private static final String CONTACTS = "contact|Bob|b@mail.example|com.google\nphone|555-0101|2\n"
			+ "contact|alice|a@mail.example|com.google\nphone|555-0102|2\n"
			+ "contact|bea|c@mail.example|com.google\nphone|555-0103|2\n"
			+ "contact|42 Pizza|d@mail.example|com.google\n";

	@Before
	public void storeContacts() throws Exception {
		// install must run before load. noContactsShowsTheEmptyMessage calls install again and
		// expects no contacts, so a fresh install leaves the store empty.
		DeviceData.install();
		DeviceDataProvider.load(RuntimeEnvironment.getApplication().getContentResolver(), new StringReader(CONTACTS));
	}

	/** Lets the worker thread load the contacts, then delivers its message on the UI thread. */
	private static void finishLoading() {
		// The test holds no reference to the worker thread, so it searches all live threads by
		// name. Idling that thread's looper runs the queued load. Idling the main looper
		// afterwards delivers the message the worker posted, so the two steps must stay in this
		// order.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof HandlerThread && t.isAlive() && t.getName().equals("choosecontactsthread"))
				shadowOf(((HandlerThread) t).getLooper()).idle();
		ShadowLooper.idleMainLooper();
	}

	private static ContactsSelector open(String action) {
		// setup() drives the activity through create, start and resume, but the contact load is
		// still waiting on the worker thread when it returns.
		ContactsSelector activity = Robolectric.buildActivity(ContactsSelector.class, new Intent(action)).setup().get();
		finishLoading();
		// Requires that the activity has shown a dialog by this point, because getLatestDialog
		// would otherwise return null, and that the dialog is dismissed once loading has finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	private static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			ContactItem item = (ContactItem) list.getItemAtPosition(i);
			// Header rows are wrapped in brackets, so a "[A]" section header cannot be mistaken
			// for a contact named "A".
			b.append(item.isHeader ? "[" + item.name + "]" : item.name).append(',');
		}
		return b.toString();
	}

	@Test
	public void pickReturnsTappedContactAndIgnoresHeaders() {
		ContactsSelector activity = open(Intent.ACTION_PICK);
		ListView list = activity.findViewById(R.id.selectcontact_contactlist);
		// A header before each first letter, "#" first, names ordered ignoring case.
		assertEquals("[#],42 Pizza,[A],alice,[B],bea,Bob,", names(list));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.selectcontact_emptymessage).getVisibility());

		// Position 4 is the [B] header, so tapping it must neither pick anything nor finish the
		// activity.
		list.performItemClick(null, 4, 4);
		assertFalse(activity.isFinishing());

		// Position 6 is "Bob", the first stored record, so the result URI ends in id 1 and carries
		// his only number.
		list.performItemClick(null, 6, 6);
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent data = shadow.getResultIntent();
		assertEquals("content://com.android.contacts/contacts/1", data.getDataString());
		assertEquals("Bob", data.getStringExtra("CONTACT_DISPLAYNAME"));
		assertEquals("555-0101", data.getStringExtra("CONTACT_PHONENUMBER"));
	}

	@Test
	public void multiPickReturnsTheChosenContacts() {
		// This action string switches the picker into multiple selection, with a bottom bar
		// holding OK and Cancel.
		ContactsSelector activity = open("com.inteligeen.action.pickcontacts");
		ListView list = activity.findViewById(R.id.selectcontact_contactlist);
		View bottomBar = activity.findViewById(R.id.selectcontact_bottomaction);
		assertEquals(View.GONE, bottomBar.getVisibility());

		// Selecting position 3 ("alice") makes the bottom bar appear. Position 6 adds "Bob", and
		// the two taps on position 1 select "42 Pizza" and then deselect it, so it is missing from
		// the result.
		list.performItemClick(null, 3, 3);
		assertEquals(View.VISIBLE, bottomBar.getVisibility());
		list.performItemClick(null, 6, 6);
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 1, 1);
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.selectcontact_okbutton).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent data = shadow.getResultIntent();
		// The names are joined with ";=;" in the order they were chosen, which here is also list
		// order. The numbers come back as a separate array in that same order.
		assertEquals("alice;=;Bob", data.getStringExtra("CONTACT_DISPLAYNAME"));
		assertArrayEquals(new String[] { "555-0102", "555-0101" }, data.getStringArrayExtra("CONTACT_PHONENUMBERS"));
	}

	@Test
	public void cancelAndBackCancel() {
		ContactsSelector activity = open("com.inteligeen.action.pickcontacts");
		ListView list = activity.findViewById(R.id.selectcontact_contactlist);
		list.performItemClick(null, 3, 3);
		// Both Cancel and Back must end with RESULT_CANCELED even while a selection is pending,
		// and the second half of the test opens a fresh picker to check Back.
		activity.findViewById(R.id.selectcontact_cancelbutton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		activity = open("com.inteligeen.action.pickcontacts");
		list = activity.findViewById(R.id.selectcontact_contactlist);
		list.performItemClick(null, 3, 3);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void touchingTheSideBarScrollsToTheLetterAndShowsIt() {
		ContactsSelector activity = open(Intent.ACTION_PICK);
		ListView list = activity.findViewById(R.id.selectcontact_contactlist);
		VerticalLabelView bar = activity.findViewById(R.id.selectcontact_verticalbar);
		// The bar is laid out 300 pixels tall. With three labels each band is 100 pixels, so y =
		// 250 falls in the third band, "B", which selects its header at position 5.
		bar.layout(0, 0, 30, 300);
		long now = SystemClock.uptimeMillis();
		// Labels #, A, B: the bottom third is B.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 250, 0));
		assertEquals(5, list.getSelectedItemPosition());
		TextView overlay = null;
		// The letter overlay is added straight to the window manager, so the test finds it among
		// the views the shadow window manager holds, and the last TextView found wins.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews())
			if (v instanceof TextView)
				overlay = (TextView) v;
		assertEquals("B", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Lifting the finger hides the overlay as INVISIBLE rather than removing it from the
		// window.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 250, 0));
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	@Test
	public void noContactsShowsTheEmptyMessage() {
		// Reinstalling the stub empties the store, and this also checks that ACTION_GET_CONTENT is
		// accepted like a pick.
		DeviceData.install();
		ContactsSelector activity = open(Intent.ACTION_GET_CONTENT);
		TextView empty = activity.findViewById(R.id.selectcontact_emptymessage);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No contacts", empty.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.selectcontact_contactlist).getVisibility());

		// The fragment-based picker shows its empty state through the ListFragment's own empty
		// view, not through a separate message view.
		ContactsSelector_new fragmentPicker = Robolectric.buildActivity(ContactsSelector_new.class, new Intent(Intent.ACTION_PICK)).setup().get();
		finishLoading();
		empty = (TextView) ((android.support.v4.app.ListFragment) fragmentPicker.getSupportFragmentManager()
				.findFragmentById(R.id.select_contacts_fragment)).getListView().getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No contacts", empty.getText().toString());
	}

	@Test
	public void aClosedOlderPickerLeavesTheNewerOnesLoadAndThread() throws Exception {
		// The older picker is kept as a controller so it can be destroyed later, while the newer
		// one is still alive.
		ActivityController<ContactsSelector> older = Robolectric.buildActivity(ContactsSelector.class, new Intent(Intent.ACTION_PICK)).setup();
		ContactsSelector newer = Robolectric.buildActivity(ContactsSelector.class, new Intent(Intent.ACTION_PICK)).setup().get();
		finishLoading();
		// Loading again adds "Zed" to the stored contacts, and the expected list still holds the
		// first four, so this load adds records without clearing the old ones.
		DeviceDataProvider.load(RuntimeEnvironment.getApplication().getContentResolver(), new StringReader("contact|Zed|z@mail.example|com.google\n"));
		// The older picker is destroyed before the newer one reloads. The newer list must still
		// pick up "Zed", so tearing down one picker must not spoil another's load.
		older.destroy();
		newer.loadContacts(true); // the newer one's load ends after the older one is gone
		ShadowLooper.idleMainLooper();
		assertEquals("[#],42 Pizza,[A],alice,[B],bea,Bob,[Z],Zed,", names((ListView) newer.findViewById(R.id.selectcontact_contactlist)));

		// Threads running before this point are recorded, so only a worker started by this
		// ContactsSelector_new is checked. It must stop within 2000 ms of the activity being
		// destroyed.
		java.util.Set<Thread> running = Thread.getAllStackTraces().keySet();
		Robolectric.buildActivity(ContactsSelector_new.class, new Intent(Intent.ACTION_PICK)).setup().destroy();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!running.contains(t) && t.getName().equals("choosecontactsthread")) {
				t.join(2000);
				assertFalse(t.isAlive());
			}
	}

	@Test
	public void newSelectorReturnsTappedContact() {
		ContactsSelector_new activity = Robolectric.buildActivity(ContactsSelector_new.class, new Intent(Intent.ACTION_PICK)).setup().get();
		finishLoading();
		ListView list = ((android.support.v4.app.ListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.select_contacts_fragment)).getListView();
		assertEquals("[#],42 Pizza,[A],alice,[B],bea,Bob,", names(list));
		// Position 3 is "alice" (id 2), and in single pick mode one tap returns at once.
		list.performItemClick(null, 3, 3);
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("content://com.android.contacts/contacts/2", shadow.getResultIntent().getDataString());
		assertEquals("alice", shadow.getResultIntent().getStringExtra("CONTACT_DISPLAYNAME"));
	}

	@Test
	public void anotherActionEndsCanceled() {
		// An intent with no action and an unknown action both make ContactsSelector_new finish
		// cancelled during setup, and no dialog may have been shown, since getLatestDialog must
		// still be null.
		for (Intent other : new Intent[] { new Intent(), new Intent("x.OTHER") }) {
			ContactsSelector_new fragmentSelector = Robolectric.buildActivity(ContactsSelector_new.class, other).setup().get();
			assertTrue(fragmentSelector.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(fragmentSelector).getResultCode());
			assertNull(ShadowDialog.getLatestDialog());
		}

		// ContactsSelector still loads its list for an unknown action, because open checks that
		// the loading dialog was dismissed, but pressing OK after a selection returns
		// RESULT_CANCELED.
		ContactsSelector activity = open("x.OTHER");
		((ListView) activity.findViewById(R.id.selectcontact_contactlist)).performItemClick(null, 3, 3);
		activity.findViewById(R.id.selectcontact_okbutton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
