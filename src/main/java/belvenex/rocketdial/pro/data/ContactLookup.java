/*
 * Answers contact and call-log questions against the device's providers. loadContacts builds the
 * dial pad's searchable list in two passes: first the contacts by name, then their data rows
 * matched by contact id. The other methods run one query per call and return null or an empty list
 * when nothing matches or a query fails. The caller ID look-ups share queryContact, which reads
 * the same three columns from either the contacts table or the phone-lookup filter.
 */
package belvenex.rocketdial.pro.data;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import belvenex.rocketdial.pro.utils.LogPrint;

import belvenex.rocketdial.model.ContactNumber;
import belvenex.rocketdial.pro.Logger;

/**
 * Contact and call-log look-ups on the device's contacts provider.
 */
public class ContactLookup {

	private static final String TAG = "ContactLookup";

	// ---- dial pad ----

	/** The contact list that the dial pad searches, loaded by loadContacts. */
	public static ArrayList<ContactRecord> contacts = new ArrayList<ContactRecord>();

	/**
	 * Loads every contact of the contacts provider, by name, with its numbers, nickname,
	 * company, e-mail and address (the first of each) and whether it is starred.
	 */
	public static void loadContacts(Context context) {
		ArrayList<ContactRecord> list = new ArrayList<ContactRecord>();
		// Lets the second pass find a record by contact id without scanning the list.
		HashMap<Long, ContactRecord> byId = new HashMap<Long, ContactRecord>();
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		try {
			// Sorted by display name, so the list keeps the provider's name order.
			c = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] {
					ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.STARRED }, null, null,
					ContactsContract.Contacts.DISPLAY_NAME);
			while (c != null && c.moveToNext()) {
				ContactRecord r = new ContactRecord();
				r.id = c.getLong(0);
				r.displayName = c.getString(1);
				r.starred = c.getInt(2) != 0;
				list.add(r);
				byId.put(r.id, r);
			}
			if (c != null)
				c.close();

			// For these five types, DATA1 holds the number, nickname, company name, e-mail address
			// or formatted address. Ordering by _ID makes the first value of each type the one
			// with the lowest data row id.
			c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {
					ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
					ContactsContract.Data.DATA1 }, ContactsContract.Data.MIMETYPE + " IN (?,?,?,?,?)",
					new String[] { Phone.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE,
							Organization.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
							StructuredPostal.CONTENT_ITEM_TYPE }, ContactsContract.Data._ID);
			while (c != null && c.moveToNext()) {
				ContactRecord r = byId.get(c.getLong(0));
				String mimetype = c.getString(1);
				String value = c.getString(2);
				// Skips empty values and rows of contacts that appeared after the first query.
				if (r == null || value == null)
					continue;
				// Every number is kept, in data-row order, while each other field keeps only its
				// first value.
				if (Phone.CONTENT_ITEM_TYPE.equals(mimetype))
					r.numbers.add(value);
				else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype) && r.nickname == null)
					r.nickname = value;
				else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype) && r.company == null)
					r.company = value;
				else if (Email.CONTENT_ITEM_TYPE.equals(mimetype) && r.email == null)
					r.email = value;
				else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype) && r.address == null)
					r.address = value;
			}
		} catch (Exception e) {
			LogPrint.LogException(TAG, e);
		} finally {
			if (c != null)
				c.close();
		}
		contacts = list;
	}

	/** The number of the newest outgoing call of the call log, or null when there is none. */
	public static String getLastNumber(Context context) {
		Cursor c = null;
		try {
			// Selects outgoing calls only, newest first, so the first row is the last number
			// dialled.
			c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.NUMBER }, CallLog.Calls.TYPE + " = ?",
					new String[] { String.valueOf(CallLog.Calls.OUTGOING_TYPE) },
					CallLog.Calls.DATE + " DESC");
			if (c != null && c.moveToFirst())
				return c.getString(0);
		} catch (Exception e) {
			LogPrint.LogException(TAG, e);
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	// ---- caller ID screens ----

	/** The contact with this id, or null. */
	public static belvenex.rocketdial.model.ContactRecord findContactById(Context context, int contactId) {
		return queryContact(context, ContactsContract.Contacts.CONTENT_URI,
				ContactsContract.Contacts._ID + "=?", new String[] { String.valueOf(contactId) });
	}

	/**
	 * The contact that owns this number, or null; matchMode 2 matches the number the way the
	 * phone book does (PhoneLookup), the only mode the screens use.
	 */
	public static belvenex.rocketdial.model.ContactRecord findContactByNumber(Context context, String number, int matchMode) {
		// Empty input returns before any query is made.
		if (number == null || number.length() == 0)
			return null;
		// Uri.encode keeps characters such as '#' or '/' from breaking the path segment. The
		// PhoneLookup result has DISPLAY_NAME, LOOKUP_KEY and PHOTO_ID columns, so queryContact
		// reads it like the contacts table. Only the first matching contact is returned.
		return queryContact(context, Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), null, null);
	}

	/** The company of the contact that owns this number, or null. */
	public static String getOrganization(Context context, String number) {
		belvenex.rocketdial.model.ContactRecord contact = findContactByNumber(context, number, 2);
		if (contact == null)
			return null;
		Cursor cursor = null;
		try {
			// Matches the contact's data rows by lookup key and the organization type, then
			// returns the first non-empty company.
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Organization.COMPANY },
					ContactsContract.Data.LOOKUP_KEY + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
					new String[] { contact.lookupKey,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE }, null);
			while (cursor != null && cursor.moveToNext()) {
				String company = cursor.getString(0);
				if (company != null && company.length() > 0)
					return company;
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/** The phone numbers of the contact with this lookup key; with distinct, each number once. */
	public static ArrayList<ContactNumber> getNumbersForLookupKey(Context context, String lookupKey,
			boolean distinct) {
		ArrayList<ContactNumber> numbers = new ArrayList<ContactNumber>();
		// A null key yields an empty list, never null.
		if (lookupKey == null)
			return numbers;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.Data.LOOKUP_KEY + "=?", new String[] { lookupKey }, null);
			ArrayList<String> seen = new ArrayList<String>();
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(0);
				// Numbers are compared as exact strings, so "555 1234" and "5551234" are both kept
				// even when distinct is set.
				if (number == null || (distinct && seen.contains(number)))
					continue;
				seen.add(number);
				numbers.add(new ContactNumber(number));
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return numbers;
	}

	private static belvenex.rocketdial.model.ContactRecord queryContact(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// The column order must match the indexes read below: name at 0, lookup key at 1,
			// photo id at 2.
			cursor = context.getContentResolver().query(uri, new String[] {
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY,
					ContactsContract.Contacts.PHOTO_ID }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				belvenex.rocketdial.model.ContactRecord contact = new belvenex.rocketdial.model.ContactRecord();
				contact.displayName = cursor.getString(0);
				contact.lookupKey = cursor.getString(1);
				contact.photoId = cursor.getInt(2);
				return contact;
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
