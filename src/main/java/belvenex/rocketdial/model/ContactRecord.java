/*
 * Mutable holder filled in by ContactLookup; the missed-call screen reads lookupKey to open the
 * contact.
 */
package belvenex.rocketdial.model;

/**
 * A contact found for a caller ID screen (ContactLookup.findContactById / findContactByNumber).
 */
public class ContactRecord {

	public String displayName;
	public String lookupKey;
	/** Data row of the contact's photo, 0 when it has none. */
	public int photoId;
}
