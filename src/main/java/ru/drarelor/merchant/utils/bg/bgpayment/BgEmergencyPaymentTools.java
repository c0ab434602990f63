/*
 * Decides whether emergency mode is needed and starts the emergency upload service. Nothing
 * changes without a network or when ServiceTools does not report the service as available.
 * Otherwise an empty EmergencyPaymentProvider sets standard mode, while any stored entries set
 * emergency mode and start BgEmergencyPaymentService.
 */
package ru.drarelor.merchant.utils.bg.bgpayment;

import android.content.Context;
import android.content.Intent;

import ru.drarelor.merchant.app.AppMode;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.utils.ServiceTools;
import ru.drarelor.merchant.utils.Settings;

public class BgEmergencyPaymentTools {

    public static void start(Context context) {
        start(context, false);
    }

    public static void start(Context context, boolean start) {

        if (Network.networkIsAvailable(context)) {

            if (ServiceTools.isServiceAvailable(context, BgEmergencyPaymentService.class)) {
                if (EmergencyPaymentProvider.getInstance(context).count() == 0) {
                    new Settings(context).setAppMode(AppMode.standard);
                } else {
                    new Settings(context).setAppMode(AppMode.emergency);

                    // Passing true sends a start command even to a running service; its
                    // startScheduler then cancels the old timer and begins a fresh 20-minute
                    // schedule.
                    if (!start && ServiceTools.isRunningService(BgEmergencyPaymentService.class.getName(), context)) {
                        Logger.log("BgEmergencyPaymentService already started");
                    } else {
                        context.startService(new Intent(context, BgEmergencyPaymentService.class));
                    }
                }
            }
        }
    }
}
