/*
 * Encrypts text under an AES key and returns the cipher bytes as a single line of Base64.
 */
package belvenex.rocketdial.pro.data;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES encryption of a text with a 16-character key; the cipher bytes come back as Base64 text.
 */
public class AES {

	public static String Encrypt(String src, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes must be 16, 24 or 32 long, or init throws. Sixteen ASCII
		// characters give AES-128.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
