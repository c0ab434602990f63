/*
 * Hex-string helpers, plus triple-DES block encryption of hex data under a hex key that returns
 * lowercase hex, or null when the cipher step fails.
 */
package ru.allelix.emvswipe2.utils;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    /**
     * Spaces are dropped, and an empty string is returned for null or an odd digit count.
     * Otherwise each pair of hex digits becomes one char, so "41 42" gives "AB".
     */
    public static String hexString2AsciiString(String hexString) {
        String output = "";
        if (hexString == null) return output;
        hexString = hexString.replaceAll(" ", "");
        if (hexString.length() % 2 != 0)
            return output;
        for (int ii = 0; ii < hexString.length(); ii = ii + 2) {
            output = output + ((char) Integer.parseInt(hexString.substring(ii, ii + 2), 16));
        }
        return output;
    }


	@SuppressWarnings("ConstantConditions")
	private static byte[] hexToByteArray(String hex) {
		hex = hex != null ? hex : "";
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// The bound length-1 ignores an odd trailing digit, so "ABC" gives the single byte 0xAB.
		for (int i = 0; i < hex.length() - 1; i += 2)
			bout.write(Integer.parseInt(hex.substring(i, (i + 2)), 16));
		return bout.toByteArray();
	}

	private static String toHexString(byte[] b) {
		String result;
		if (b == null)
			result = "null";
		else {
			result = "";
			for (int i = 0; i < b.length; i++) {
				// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair.
				// For example, byte 0x0A becomes "10a" and then "0a".
				result += Integer.toString((b[i] & 0xFF) + 0x100, 16).substring(1);
			}
		}
		return result;
	}

    public static String encrypt(String data, String key) {
        byte[] plain;
        byte[]  keyBytes;
        String encrypted = null;

		// A 16-hex-digit (single length) key is used three times, a 32-hex-digit (double length)
		// key has its first half appended: both give the 24 bytes of a triple length key
		String fullkey = key.length() == 16 ? key + key + key : key.length() == 32 ? key + key.substring(0, 16) : key;
		plain = hexToByteArray(data);
        keyBytes = hexToByteArray(fullkey);

        SecretKey secretKey = new SecretKeySpec(keyBytes, "DESede");
        Cipher cipher = null;
        try {
            // With ECB and no padding, the data must be a whole number of 8-byte blocks; otherwise
            // doFinal throws and null is returned. One block of 16 hex digits of data yields 16
            // hex digits.
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            encrypted = toHexString(cipher.doFinal(plain));
        } catch (Exception e) {
            e.printStackTrace();
            encrypted = null;
        }
        return encrypted;

    }
}
