/*
 * Logs whether a received broadcast's extras carry an "act" key or a string under it, then sends
 * the intent's string form to Analytics and logs it. The intent is only recorded, never acted on.
 */
package ru.drarelor.merchant.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.drarelor.merchant.common.ga.Analytics;
import ru.drarelor.merchant.common.logger.Logger;

public class InstallReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null   && intent.getExtras().containsKey("act")) {
            Logger.log("Intent containsKey act");
        }
        if (intent.getExtras() != null && intent.getStringExtra("act") != null) {
            Logger.log("Intent getStringExtra act");
        }
        
        Analytics.getInstance(context).send(intent.toString());
        
        Logger.log("InstallReceiver: "+intent.toString());
    }

}
