/*
 * Caches the device's contacts in a process-wide singleton: contact ids with their names, and each
 * phone number mapped to the id of its contact. getInstance reloads both maps whenever
 * needreloadcontact is set, building fresh maps and swapping them in at the end. The other methods
 * query the provider on demand to fill in a contact's raw contacts, list the accounts in use, or
 * insert phone rows. None of them touch the two maps.
 */
package belvenex.rocketdial.pro.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;

import belvenex.rocketdial.pro.datatypes.AccountInfo;
import belvenex.rocketdial.pro.datatypes.Contact;
import belvenex.rocketdial.pro.datatypes.ContactField;
import belvenex.rocketdial.pro.datatypes.RawContactInfo;
import belvenex.rocketdial.pro.utils.LogPrint;

/**
 * The app's cache of the device's contacts, read from the contacts provider: the contacts by id,
 * their numbers, and the accounts that hold them. It is read again on the next getInstance once
 * needreloadcontact is set.
 */
public class ContactData {

	private static final String TAG = "ContactData";

	private static ContactData instance;

	/** The contacts by contact id. */
	public HashMap<Long, Contact> contactmap = new HashMap<Long, Contact>();
	/** Each stored number and the id of the contact that holds it. */
	public HashMap<String, Long> phone_contact_map = new HashMap<String, Long>();
	/** The accounts that the raw contacts use. */
	public List<AccountInfo> accountList = new ArrayList<AccountInfo>();
	/** Set when the provider's contacts changed: the next getInstance reads them again. */
	public boolean needreloadcontact = true;

	/**
	 * Synchronized, so two threads cannot create two instances or load at the same time. The load
	 * runs on the caller's thread while the class lock is held.
	 */
	public static synchronized ContactData getInstance(Context context) {
		if (instance == null)
			instance = new ContactData();
		if (instance.needreloadcontact) {
			// Reset before loading, so a load that fails part way is not retried until the flag is
			// set again.
			instance.needreloadcontact = false;
			instance.DB_Contact_LoadContacts(context);
		}
		return instance;
	}

	/** Reads contactmap and phone_contact_map from the contacts provider. */
	private void DB_Contact_LoadContacts(Context context) {
		// Filled into new maps that are assigned only at the end, so readers of the old maps never
		// see them half built. After an exception, whatever had been read so far is still
		// assigned.
		HashMap<Long, Contact> contacts = new HashMap<Long, Contact>();
		HashMap<String, Long> numbers = new HashMap<String, Long>();
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] {
					ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
			while (c != null && c.moveToNext()) {
				Contact contact = new Contact();
				contact.contactid = c.getLong(0);
				contact.displayname = c.getString(1);
				contacts.put(contact.contactid, contact);
			}
			// The first cursor is closed before c is reused, since finally closes only the cursor
			// that c points to last.
			if (c != null)
				c.close();
			c = cr.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.CONTACT_ID }, null, null, null);
			while (c != null && c.moveToNext()) {
				// Null numbers are skipped. A number held by two contacts maps to whichever row
				// comes last.
				if (c.getString(0) != null)
					numbers.put(c.getString(0), c.getLong(1));
			}
		} catch (Exception e) {
			LogPrint.LogException(TAG, e);
		} finally {
			if (c != null)
				c.close();
		}
		contactmap = contacts;
		phone_contact_map = numbers;
		LogPrint.LogOut(TAG, "Loaded " + contacts.size() + " contacts, " + numbers.size() + " numbers");
	}

	/** Reads the contact's raw contacts, with their accounts, into contact.rawcontact_info. */
	public void DB_Contact_Fill_RawContactlist_In_Contact(Context context, Contact contact) {
		ArrayList<RawContactInfo> list = new ArrayList<RawContactInfo>();
		Cursor c = null;
		try {
			// Selects only raw contacts of this contact that are not marked deleted. The id is
			// passed as a selection argument.
			c = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] {
					RawContacts._ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE },
					RawContacts.CONTACT_ID + "=? AND " + RawContacts.DELETED + "=0", new String[] { String.valueOf(contact.contactid) }, null);
			while (c != null && c.moveToNext()) {
				RawContactInfo info = new RawContactInfo();
				info.rawcontactid = c.getLong(0);
				info.accountname = c.getString(1);
				info.accounttype = c.getString(2);
				list.add(info);
			}
		} catch (Exception e) {
			LogPrint.LogException(TAG, e);
		} finally {
			if (c != null)
				c.close();
		}
		// Replaced even on failure, in which case the contact holds an empty or partial list.
		contact.rawcontact_info = list;
	}

	/**
	 * Fills accountList with each account (name and type) that a raw contact uses, once. The
	 * provider marks no raw contact restricted any more, so both lists are this one.
	 */
	public void DB_Account_get_Account_list_with_restricted(Context context) {
		ArrayList<AccountInfo> list = new ArrayList<AccountInfo>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] {
					RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE }, RawContacts.DELETED + "=0", null, null);
			ArrayList<String> seen = new ArrayList<String>();
			while (c != null && c.moveToNext()) {
				String name = c.getString(0);
				String type = c.getString(1);
				// Phone-only raw contacts have no account to list.
				if (name == null || type == null || seen.contains(type + "\n" + name))
					continue;
				// The newline separator keeps apart pairs that plain joining would merge. Without
				// it, type "a" with name "bc" and type "ab" with name "c" would both give "abc".
				seen.add(type + "\n" + name);
				AccountInfo account = new AccountInfo();
				account.account_name = name;
				account.account_type = type;
				list.add(account);
			}
		} catch (Exception e) {
			LogPrint.LogException(TAG, e);
		} finally {
			if (c != null)
				c.close();
		}
		// Assigned whole at the end, replacing the previous list.
		accountList = list;
	}

	public void DB_Account_get_Account_list_without_restricted(Context context) {
		DB_Account_get_Account_list_with_restricted(context);
	}

	/** Adds each number of the list as a phone data row of the raw contact. */
	public void DB_Contact_StorePhoneListToContact(Context context, RawContactInfo rawcontact,
			ArrayList<ContactField> phonelist) {
		ContentResolver cr = context.getContentResolver();
		for (ContactField field : phonelist) {
			// Blank or null numbers are skipped. Stored numbers are trimmed, while the log shows
			// each value as given.
			if (field.data1 == null || field.data1.trim().length() == 0)
				continue;
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawcontact.rawcontactid);
			values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, field.data1.trim());
			values.put(Phone.TYPE, field.data2);
			// One insert per number, with no check against numbers the raw contact already has. An
			// exception is not caught here, so rows inserted before it remain.
			cr.insert(ContactsContract.Data.CONTENT_URI, values);
			LogPrint.LogOut(TAG, "Added " + field.data1 + " to raw contact " + rawcontact.rawcontactid);
		}
	}
}
