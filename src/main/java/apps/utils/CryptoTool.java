package apps.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts property values: AES keyed by KEY (zero-padded to 16 bytes),
 * Base64 text.
 */
public class CryptoTool {
	private static final String KEY = "PLACEHOLDER_KEY";
	private SecretKeySpec key;

	private SecretKeySpec getKey() throws Exception {
		if (key == null) {
			key = new SecretKeySpec(Arrays.copyOf(KEY.getBytes("UTF-8"), 16), "AES");
		}
		return key;
	}

	public String getEncString(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey());
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String getDecString(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, getKey());
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}
}
