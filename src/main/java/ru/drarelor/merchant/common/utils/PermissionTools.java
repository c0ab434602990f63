/*
 * Checks and requests runtime permissions. hasPermissions tests them one by one, and
 * checkPermissions hands the request to ActivityCompat.
 */
package ru.drarelor.merchant.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Runtime permission helpers.
 */
public class PermissionTools {

    /**
     * Returns false at the first permission not granted; with no permissions given, the loop does
     * not run and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks again for the given permissions; the answer comes to onRequestPermissionsResult.
     */
    public static void checkPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static String[] convert(ArrayList<String> list) {
        // The array is sized to the list, so toArray fills it instead of allocating another.
        return list.toArray(new String[list.size()]);
    }
}
