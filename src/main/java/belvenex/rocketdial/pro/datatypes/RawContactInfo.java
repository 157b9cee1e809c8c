/*
 * A raw contact's id and its account's name and type, in public fields.
 */
package belvenex.rocketdial.pro.datatypes;

/**
 * One raw contact of a contact: the account that holds it (both null for a phone-only one).
 */
public class RawContactInfo {

	public long rawcontactid;
	public String accountname;
	public String accounttype;
}
