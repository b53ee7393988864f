package apps.utils;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a key given in hex; the result is hex. A key that is not hex of 16,
 * 24 or 32 bytes leaves the object without a key, and encrypt then returns null.
 */
public class AESEncrypty {
	private static final String TAG = "AESEncrypty";
	private SecretKeySpec key;

	public AESEncrypty(String keyHex) {
		int len = keyHex.length();
		if (len != 32 && len != 48 && len != 64) {
			Log.d(TAG, "key is not a 128/192/256-bit hex key");
			return;
		}
		try {
			byte[] bytes = new byte[len / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(keyHex.substring(2 * i, 2 * i + 2), 16);
			}
			key = new SecretKeySpec(bytes, "AES");
		} catch (NumberFormatException e) {
			Log.d(TAG, "key is not hex");
		}
	}

	public String encrypt(String text) {
		if (key == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return NumberUtils.bytes2HexString(cipher.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.d(TAG, "encrypt failed: " + e);
			return null;
		}
	}
}
