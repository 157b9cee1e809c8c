/*
 * Two public fields with no parsing or checks.
 */
package belvenex.rocketdial.pro.datatypes;

/**
 * One data row of a contact, in the provider's column names: for a phone number data1 is the
 * number and data2 its Phone.TYPE_*.
 */
public class ContactField {

	public String data1;
	public int data2;
}
