/*
 * Confirmation screen started with the number, an optional dialled URI and a photo flag as extras.
 * It looks up a contact for the number and shows the name, and also the photo when the flag is set
 * and the contact has one. Call sets the static alreadyConfirmed before starting ACTION_CALL, so
 * Listener_Outgoing lets that one dial through; a failed start clears the flag again. Both buttons
 * end in close, which also clears fromCallerId.
 */
package belvenex.rocketdial.listenerservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import belvenex.rocketdial.model.ContactRecord;
import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.pro.ComonUtils.PhotoUtils;
import belvenex.rocketdial.pro.Logger;
import belvenex.rocketdial.pro.data.ContactLookup;
import belvenex.rocketdial.trail.R;

/**
 * Asks before a call is placed: shows the number, and the contact's name (and photo) when the
 * number belongs to one. Call places the call and lets Listener_Outgoing pass it once; Cancel
 * closes without calling.
 */
public class CallConfirm extends Activity {

	private static final String TAG = "CallConfirm";

	/** Set when the user confirmed; Listener_Outgoing lets the next dial through and clears it. */
	public static boolean alreadyConfirmed = false;
	/** Set by the caller ID screen's call back before it opens this screen; cleared on close. */
	public static boolean fromCallerId = false;

	/**
	 * Null when the screen was started without extras; then no contact is looked up.
	 */
	private String phoneNumber;
	/**
	 * When set, the call goes to this URI as given instead of a tel URI built from phoneNumber.
	 */
	private String originalUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.callconfirm);
			setTitle(R.string.callconfirm_title);
			Bundle extras = getIntent().getExtras();
			// The photo stays off when there are no extras.
			boolean showPhoto = false;
			if (extras != null) {
				phoneNumber = extras.getString("CONTACT_PHONENUMBER");
				originalUri = extras.getString("CONTACT_CALL_ORIGNAL_URI");
				showPhoto = extras.getBoolean("CALLCONFIRM_SHOW_CONTACTPHOTO");
			}
			((TextView) findViewById(R.id.callconfirm_number)).setText(Common.formatNumber(phoneNumber, true, true));
			// A null number skips the lookup, so the name and photo views stay hidden.
			ContactRecord contact = phoneNumber == null ? null : ContactLookup.findContactByNumber(this, phoneNumber, 2);
			if (contact != null) {
				TextView nameView = (TextView) findViewById(R.id.callconfirm_name);
				nameView.setText(contact.displayName);
				nameView.setVisibility(View.VISIBLE);
				// The photo is loaded only when the flag is on and photoId is not 0, since 0 means
				// the contact has no photo.
				Bitmap photo = showPhoto && contact.photoId != 0 ? PhotoUtils.loadPhotoFromDatabase(this, contact.photoId) : null;
				if (photo != null) {
					ImageView photoView = (ImageView) findViewById(R.id.callconfirm_photo);
					photoView.setImageBitmap(photo);
					photoView.setVisibility(View.VISIBLE);
				}
			}
			((Button) findViewById(R.id.callconfirm_call)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					call();
				}
			});
			((Button) findViewById(R.id.callconfirm_cancel)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					close();
				}
			});
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/** Places the confirmed call, by the dialled URI when there is one, and closes. */
	void call() {
		try {
			// The flag is raised before the call starts, so it is already set when
			// Listener_Outgoing sees the dial.
			alreadyConfirmed = true;
			Uri uri = originalUri != null ? Uri.parse(originalUri) : Uri.fromParts("tel", phoneNumber, null);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			// The flag is lowered when the call could not be started, so the next dial is still
			// asked about.
			alreadyConfirmed = false;
			Logger.logException(TAG, e);
		}
		// close runs after both a successful and a failed call.
		close();
	}

	void close() {
		// Clearing this keeps a later confirmation that did not come from the caller ID screen
		// from being taken as one.
		fromCallerId = false;
		finish();
	}
}
