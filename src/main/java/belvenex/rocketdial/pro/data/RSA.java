/*
 * Turns a decimal code back into text with one modular exponentiation. The exponent and modulus
 * come in as decimal strings on every call, so the class keeps no key.
 */
package belvenex.rocketdial.pro.data;

import java.math.BigInteger;

/**
 * RSA on decimal numbers: a code is read as a number, raised to the public exponent modulo n,
 * and the result read back as text.
 */
public class RSA {

	/** Returns the text that the code stands for, or null when the code is not a number. */
	public String Dec_RSA(String code, String eDecimal, String nDecimal) {
		try {
			// A null or non-numeric argument, or a modulus of zero or below, which modPow rejects,
			// ends in the catch and gives null.
			BigInteger message = new BigInteger(code.trim())
					.modPow(new BigInteger(eDecimal), new BigInteger(nDecimal));
			return new String(message.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
