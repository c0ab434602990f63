package ru.drarelor.merchant.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.drarelor.merchant.common.logger.Logger;

/**
 * Starts or stops the service whose class is in the "class" extra, as the "start" extra says
 * (see ServiceTools.startStopService).
 */
public class Scheduler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra carries a Class object put in by the sender; without it nothing is started or
        // stopped.
        Class<?> service = (Class<?>) intent.getSerializableExtra("class");
        if (service == null) {
            Logger.log("Scheduler: no service class");
            return;
        }
        Intent i = new Intent(context, service);
        // A missing start extra means stop.
        if (intent.getBooleanExtra("start", false)) {
            context.startService(i);
        } else {
            context.stopService(i);
        }
    }
}
