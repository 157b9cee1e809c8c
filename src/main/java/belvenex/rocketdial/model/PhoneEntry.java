/*
 * Holds only the slot's number, which can be changed directly through the public field.
 */
package belvenex.rocketdial.model;

/**
 * A speed-dial slot. phoneNumber is null (or "null") while the slot is unassigned.
 */
public class PhoneEntry {

	public String phoneNumber;

	public PhoneEntry(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
