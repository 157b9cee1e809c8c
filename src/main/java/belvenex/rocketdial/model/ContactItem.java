/*
 * Plain row record shared by contacts and letter headers; isHeader tells them apart, and a
 * header's id and number are unused.
 */
package belvenex.rocketdial.model;

/**
 * One row of the contact pickers: a contact, or a header (isHeader) that starts the contacts of
 * one first letter and holds that letter as name and sortKey.
 */
public class ContactItem {
	public long id;
	public String name;
	/** The contact's first phone number, or null. */
	public String number;
	public String sortKey;
	public boolean isHeader;
	/** Ticked in multi-select. */
	public boolean selected;
}
