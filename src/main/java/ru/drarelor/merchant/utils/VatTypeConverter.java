/*
 * Turns a stored tax-system code into its localized name: 1, 2 and 3 each select one string
 * resource, and any other code returns null.
 */
package ru.drarelor.merchant.utils;

import android.content.Context;

import ru.drarelor.merchant.R;

public class VatTypeConverter {
    public static String valueOf(Context context, int input) {

        if (input == 1) {
            return context.getString(R.string.USN);
        }

        if (input == 2) {
            return context.getString(R.string.OSN);
        }

        if (input == 3) {
            return  context.getString(R.string.ENVD);
        }

        return null;
    }
}
