package apps.utils;

/**
 * Byte helpers for the band's frames.
 */
public class NumberUtils {

	/**
	 * Big-endian: [0] is the high byte, [3] the low byte.
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
				(byte) (value >>> 8), (byte) value };
	}

	/**
	 * Little-endian: b[0] is the low byte.
	 */
	public static int byteReverseToInt(byte[] b) {
		int value = 0;
		for (int i = b.length - 1; i >= 0; i--) {
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}

	/**
	 * Unsigned big-endian value of the bytes.
	 */
	public static int byteToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < b.length; i++) {
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}

	/**
	 * "6E0112..." for logging.
	 */
	public static String bytes2HexString(byte[] b) {
		if (b == null)
			return "";
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				ret.append('0');
			}
			ret.append(hex.toUpperCase());
		}
		return ret.toString();
	}

	/**
	 * "6E 01 12 ..." for logging.
	 */
	public static String binaryToHexString(byte[] b) {
		if (b == null)
			return "";
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0)
				ret.append(' ');
			ret.append(bytes2HexString(new byte[] { b[i] }));
		}
		return ret.toString();
	}

	/**
	 * A string of '0'/'1' to bytes, 8 bits a byte, counted from the right; "0101010" gives one
	 * byte 0x2A.
	 */
	public static byte[] binaryStr2Bytes(String binary) {
		int count = (binary.length() + 7) / 8;
		byte[] bytes = new byte[count];
		for (int i = 0; i < count; i++) {
			int end = binary.length() - 8 * (count - 1 - i);
			int start = Math.max(0, end - 8);
			bytes[i] = (byte) Integer.parseInt(binary.substring(start, end), 2);
		}
		return bytes;
	}
}
