package ru.drarelor.merchant.common;

import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes and PIN/password encryption. The current format is hex(salt) + hex(iv) + hex(cipher):
 * AES/CBC with a key derived from the PIN by PBKDF2. The old format (hex of AES/ECB with the
 * MD5 of the PIN as key) is only read, to migrate stored values.
 */
public class Cryptography {

    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 16;
    private static final int ITERATIONS = 1000;

    /**
     * MD5 of the data as upper-case hex: short enough to go into a stored signature's file name
     * (BgSignTools) within the file system's 255 characters.
     */
    public static String generateHash(byte[] data) {
        try {
            // MD5 gives 16 bytes, so the name part is always 32 characters.
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Formats each byte unsigned. For example, -1 becomes "FF" and 10 becomes "0A".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        // Two hex digits per byte. An odd trailing character is ignored; a non-hex pair throws
        // NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    private static SecretKeySpec key(String password, byte[] salt) throws Exception {
        // A 256-bit derived key gives AES-256. Changing the iterations, the key length or the
        // algorithm makes stored values unreadable.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    /**
     * Encrypts with a fresh salt and IV; returns [salt, iv, cipher].
     */
    public static ArrayList<byte[]> newEncryptArray(String password, String data) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        // Salt and IV are new on every call, so the same PIN and data never give the same text
        // twice.
        random.nextBytes(salt);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), new IvParameterSpec(iv));
        ArrayList<byte[]> res = new ArrayList<>();
        res.add(salt);
        res.add(iv);
        res.add(cipher.doFinal(data.getBytes("UTF-8")));
        return res;
    }

    public static String newEncrypt(String password, String data) throws Exception {
        ArrayList<byte[]> res = newEncryptArray(password, data);
        // Each part is 16 bytes, so the text is 32 + 32 hex characters plus the cipher. For
        // example, 4 bytes of data pad to 16, which gives 96 characters in all.
        return toHex(res.get(0)) + toHex(res.get(1)) + toHex(res.get(2));
    }

    /**
     * Throws when the password is wrong: the padding or the UTF-8 text it yields is then invalid.
     */
    public static String newDecrypt(String password, String encrypted) throws Exception {
        // Input shorter than 64 hex characters makes the arraycopy calls throw.
        byte[] all = fromHex(encrypted);
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(all, 0, salt, 0, SALT_LENGTH);
        System.arraycopy(all, SALT_LENGTH, iv, 0, IV_LENGTH);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(password, salt), new IvParameterSpec(iv));
        // The cipher starts after 32 bytes of salt and IV.
        return decode(cipher.doFinal(all, SALT_LENGTH + IV_LENGTH, all.length - SALT_LENGTH - IV_LENGTH));
    }

    public static String decryptOldEncrypt(String password, String encrypted) throws Exception {
        // The key is the 16-byte MD5 of the PIN, which gives AES-128.
        byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return decode(cipher.doFinal(fromHex(encrypted)));
    }

    private static String decode(byte[] data) throws Exception {
        // REPORT makes malformed bytes throw rather than be replaced, which is how a wrong PIN is
        // detected.
        return Charset.forName("UTF-8").newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(data)).toString();
    }
}
