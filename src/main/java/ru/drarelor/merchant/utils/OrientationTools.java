package ru.drarelor.merchant.utils;

import android.app.Activity;

/**
 * Sets a screen's orientation, by default the one chosen in the settings.
 */
public class OrientationTools {

    public static void change(Activity activity, Settings settings) {
        set(activity, settings.getRequestedOrientation());
    }

    public static void set(Activity activity, int orientation) {
        // Only a different orientation is requested; an equal one leaves the screen as it is.
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
