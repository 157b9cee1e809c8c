package belvenex.rocketdial.pro.data;

import java.util.ArrayList;

/**
 * Contact and call-log look-ups on the device's contacts provider.
 */
public class ContactLookup {

	private static final String TAG = "ContactLookup";

	// ---- dial pad ----

	/** The contact list that the dial pad searches. */
	public static ArrayList contacts = new ArrayList();

	// ---- caller ID screens ----

	// ---- missed call screen ----
}
