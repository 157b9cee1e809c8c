/*
 * Reads contacts for the pickers in three steps. queryAllContacts pairs each contact with one
 * phone number, and buildContactItems turns those rows into ContactItem objects with a trimmed
 * sort key. sortContacts then orders the items by first letter and can insert a header item before
 * each letter group.
 */
package belvenex.rocketdial.pro.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import belvenex.rocketdial.model.ContactItem;
import belvenex.rocketdial.pro.utils.LogPrint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Reads the contacts for the pickers from the contacts provider.
 */
public class ContactLoader {

	private static final String TAG = "ContactLoader";
	private static ContactLoader instance;

	public static synchronized ContactLoader getInstance(Context context) {
		if (instance == null)
			instance = new ContactLoader();
		return instance;
	}

	/**
	 * One String[] {id, display name, first phone number or null} a contact.
	 */
	public ArrayList queryAllContacts(Context context) {
		ArrayList rows = new ArrayList();
		ContentResolver resolver = context.getContentResolver();
		// Maps each contact id to the first number seen for it. The query has no sort order, so
		// which number comes first depends on the provider.
		HashMap<String, String> numbers = new HashMap<String, String>();
		Cursor c = null;
		try {
			c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID, Phone.NUMBER }, null, null, null);
			while (c != null && c.moveToNext()) {
				if (!numbers.containsKey(c.getString(0)))
					numbers.put(c.getString(0), c.getString(1));
			}
			if (c != null)
				c.close();
			c = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, null);
			while (c != null && c.moveToNext()) {
				// A contact without a phone number gets null as its third field.
				rows.add(new String[] { c.getString(0), c.getString(1), numbers.get(c.getString(0)) });
			}
		} catch (Exception e) {
			LogPrint.LogException(TAG, e);
		} finally {
			if (c != null)
				c.close();
		}
		return rows;
	}

	public ArrayList buildContactItems(ArrayList raw) {
		ArrayList items = new ArrayList();
		for (int i = 0; i < raw.size(); i++) {
			String[] row = (String[]) raw.get(i);
			ContactItem item = new ContactItem();
			// Ids come from the provider's _ID column, so they parse as numbers.
			item.id = Long.parseLong(row[0]);
			item.name = row[1];
			item.number = row[2];
			item.sortKey = row[1] == null ? "" : row[1].trim();
			items.add(item);
		}
		return items;
	}

	/** The header letter of a sort key: its first letter in upper case, or "#". */
	private static String sectionOf(String sortKey) {
		// For example, "  anna" has the sort key "anna" and the section "A", while "42 Taxi" and
		// an empty name both go under "#".
		if (sortKey == null || sortKey.length() == 0 || !Character.isLetter(sortKey.charAt(0)))
			return "#";
		return sortKey.substring(0, 1).toUpperCase();
	}

	/**
	 * Sorts by section ("#" first), then by sort key ignoring case. Mode 1 also puts a header item
	 * before each new section.
	 */
	public void sortContacts(ArrayList list, int mode) {
		Collections.sort(list, new Comparator() {
			public int compare(Object a, Object b) {
				String ka = ((ContactItem) a).sortKey, kb = ((ContactItem) b).sortKey;
				// '#' sorts before any letter because its character code is lower, so names that
				// start with a non-letter come first.
				int bySection = sectionOf(ka).compareTo(sectionOf(kb));
				return bySection != 0 ? bySection : String.CASE_INSENSITIVE_ORDER.compare(ka, kb);
			}
		});
		if (mode != 1)
			return;
		String section = null;
		for (int i = 0; i < list.size(); i++) {
			String s = sectionOf(((ContactItem) list.get(i)).sortKey);
			if (!s.equals(section)) {
				section = s;
				ContactItem header = new ContactItem();
				header.isHeader = true;
				header.name = s;
				header.sortKey = s;
				// i++ steps past the new header onto the item it precedes, and the loop's own i++
				// then moves on. For example, [Anna, Bob] becomes [A, Anna, B, Bob].
				list.add(i++, header);
			}
		}
	}
}
