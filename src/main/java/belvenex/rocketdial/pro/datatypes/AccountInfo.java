/*
 * A name and type pair in public fields, with no behaviour.
 */
package belvenex.rocketdial.pro.datatypes;

/**
 * An account that holds contacts, as listed in ContactData.accountList.
 */
public class AccountInfo {

	public String account_name;
	public String account_type;
}
