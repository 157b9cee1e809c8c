/*
 * Looks up the missed call's number with the screen's lookupType. When a contact is found it opens
 * that contact through its lookup key; otherwise Common.addContact opens a new contact with the
 * number filled in. The screen closes either way. Unlike call back and ignore, this leaves
 * pendingMissedCall set, so the alarm can still reopen the screen.
 */
package belvenex.rocketdial.listenerservice;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import belvenex.rocketdial.model.ContactRecord;
import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.pro.Logger;
import belvenex.rocketdial.pro.data.ContactLookup;

/**
 * Full-screen missed call: opens the caller's contact, or the add-contact screen with the number
 * when it belongs to no contact, and closes the screen.
 */
public class ViewContactClickListener implements View.OnClickListener {

	private final CallerID_MissedCall activity;

	public ViewContactClickListener(CallerID_MissedCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			String number = CallerID_MissedCall.contactPhoneNumber;
			// A null number skips the lookup and goes to the add-contact screen with a null
			// number.
			ContactRecord contact = number == null ? null : ContactLookup.findContactByNumber(activity, number, activity.lookupType);
			if (contact != null) {
				// A lookup-key URI lets the contacts app find the contact by key rather than by
				// row id.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contact.lookupKey));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} else {
				Common.addContact(activity, number);
			}
		} catch (Exception e) {
			Logger.logException("CallerID_MissedCall", e);
		}
		// This runs outside the try, so the screen closes even when opening the contact failed.
		IgnoreClickListener.close(activity);
	}
}
