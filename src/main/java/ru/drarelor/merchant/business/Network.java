/*
 * Wraps the ConnectivityManager check in an APIResult for callers that work with results.
 */
package ru.drarelor.merchant.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;

/**
 * Checks the device's connectivity before a backend call.
 */
public class Network {

    public static boolean networkIsAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and having no active network both count as offline.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static APIResult isNetworkAvailable(Context context) {
        // The offline result is a new object with code 13, so byCode gives it server code 0. It
        // still equals network_is_not_available.
        return networkIsAvailable(context) ? APIResult.network_is_available
                : new APIResult(APIResult.network_is_not_available.code, context.getString(R.string.network_is_not_available));
    }
}
