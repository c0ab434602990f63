package ru.drarelor.merchant.utils.bg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.bg.bgpayment.BgEmergencyPaymentTools;
import ru.drarelor.merchant.utils.bg.bgsign.BgSignTools;

/**
 * Hears network changes and the sign-send action and starts the uploads of stored signatures and
 * emergency payments (each checks the network itself).
 */
public class NetworkConnectionReceiver extends BroadcastReceiver {

    /**
     * Prefixed with the package name, so an app with another package name uses a different action.
     */
    public static String ACTION_START_SIGN_SEND(Context context) {
        return context.getPackageName() + ".utils.bg.START_SIGN_SEND";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("NetworkConnectionReceiver " + intent.getAction());
        // Both uploads are started on every action received, whatever the action is.
        BgSignTools.startSendSignature(context);
        BgEmergencyPaymentTools.start(context);
    }
}
