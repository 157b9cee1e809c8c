package belvenex.rocketdial.pro.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

import belvenex.rocketdial.model.ContactNumber;
import belvenex.rocketdial.model.ContactRecord;
import belvenex.rocketdial.pro.Logger;

/**
 * Contact and call-log look-ups on the device's contacts provider.
 */
public class ContactLookup {

	private static final String TAG = "ContactLookup";

	// ---- dial pad ----

	/** The contact list that the dial pad searches. */
	public static ArrayList contacts = new ArrayList();

	// ---- caller ID screens ----

	/** The contact with this id, or null. */
	public static ContactRecord findContactById(Context context, int contactId) {
		return queryContact(context, ContactsContract.Contacts.CONTENT_URI,
				ContactsContract.Contacts._ID + "=?", new String[] { String.valueOf(contactId) });
	}

	/**
	 * The contact that owns this number, or null; matchMode 2 matches the number the way the
	 * phone book does (PhoneLookup), the only mode the screens use.
	 */
	public static ContactRecord findContactByNumber(Context context, String number, int matchMode) {
		if (number == null || number.length() == 0)
			return null;
		return queryContact(context, Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), null, null);
	}

	/** The company of the contact that owns this number, or null. */
	public static String getOrganization(Context context, String number) {
		ContactRecord contact = findContactByNumber(context, number, 2);
		if (contact == null)
			return null;
		Cursor cursor = null;
		try {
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

	private static ContactRecord queryContact(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] {
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY,
					ContactsContract.Contacts.PHOTO_ID }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				ContactRecord contact = new ContactRecord();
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

	// ---- missed call screen ----
}
