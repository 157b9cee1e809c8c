/*
 * Holds a single number string; it can be set through the constructor or directly.
 */
package belvenex.rocketdial.model;

/**
 * One phone number of a contact (ContactLookup.getNumbersForLookupKey).
 */
public class ContactNumber {

	public String number;

	public ContactNumber(String number) {
		this.number = number;
	}
}
