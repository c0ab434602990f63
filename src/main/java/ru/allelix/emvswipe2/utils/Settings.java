/*
 * Stores and reads one configuration string under the key "config", in the private preferences
 * file named after the app package.
 */
package ru.allelix.emvswipe2.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

	public static String getConfig(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Returns null until saveConfig has run.
		return preferences.getString("config", null);
	}


	public static void saveConfig(Context context, String config) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// apply writes to disk in the background, but later reads see the value at once.
		preferences.edit().putString("config", config).apply();
	}
}
