/*
 * Keeps the app's hash encrypted under the user's PIN in Settings. getHash decrypts it with the
 * "Pin" intent extra, createHash stores it encrypted under a new PIN, and check tests a PIN by
 * whether decryption succeeds. Decryption first migrates an old-format hash to the new encryption.
 */
package ru.drarelor.merchant.view.pages.secure;

import android.app.Activity;

import ru.drarelor.merchant.common.Cryptography;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;

public class HashStore {
	
	public static String getHash(Activity activity) {
		final Settings settings = new Settings(activity);
		String encryptHash = settings.getEncryptHash();
		// When the extra is absent or is not four characters long, the still-encrypted value is
		// returned unchanged.
		String pin = activity.getIntent().getExtras().getString("Pin");
		if(pin!=null && pin.length()==4){
			encryptHash = transformEncrypt(activity, pin, encryptHash);
		}
		return encryptHash;
	}
	
	static void createHash(Activity activity, String hash, String pin) throws Exception {
		final Settings settings = new Settings(activity);
		String encryptHash = Cryptography.newEncrypt(pin, hash);
		settings.setEncryptedHash(encryptHash);
		settings.setUp(Settings.Key.CheckPin, true);
	}
	
	public static boolean check(Activity a, String pin, String hash) {
		// Any decryption exception yields null, and so false. A successful check may also rewrite
		// an old-format hash in settings.
		return transformEncrypt(a, pin, hash)!=null;

	}

	// Migrates a hash stored in the old format to the new one, then decrypts it with the pin
	private static String transformEncrypt(Activity a, String pin, String encryptedHash) {
		String decryptHash = null;
		final Settings settings = new Settings(a);
		try {
			if (settings.containsOldHash()) {
				decryptHash = Cryptography.decryptOldEncrypt(pin, encryptedHash);
				encryptedHash = Cryptography.newEncrypt(pin, decryptHash);
				settings.setEncryptedHash(encryptedHash);
			}
			// After migration this decrypts the freshly re-encrypted value, so both paths finish
			// through the new format.
			decryptHash = Cryptography.newDecrypt(pin, encryptedHash);
		}catch(Exception e){
			Logger.log(e);
		}
		return decryptHash;
	}

}
