/*
 * A plain holder with public fields and no behaviour; numbers starts as an empty list when a
 * record is built, so a new contact has no numbers rather than a null list.
 */
package belvenex.rocketdial.pro.data;

import java.util.ArrayList;

/**
 * A contact of the dial pad's list (ContactLookup.contacts): the fields that its search reads.
 * A field that the contact does not have is null.
 */
public class ContactRecord {

	public long id;
	public String displayName;
	public ArrayList<String> numbers = new ArrayList<String>();
	public String nickname;
	public String company;
	public String email;
	public String address;
	public boolean starred;
}
