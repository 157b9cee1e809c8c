/*
 * Pairs a contact's id and display name with its raw contacts, in public fields and with no
 * behaviour.
 */
package belvenex.rocketdial.pro.datatypes;

import java.util.List;

/**
 * A contact of the contacts provider, as ContactData keeps it in its contactmap.
 */
public class Contact {

	public long contactid;
	public String displayname;
	/** The contact's raw contacts; null until ContactData.DB_Contact_Fill_RawContactlist_In_Contact. */
	public List<RawContactInfo> rawcontact_info;
}
