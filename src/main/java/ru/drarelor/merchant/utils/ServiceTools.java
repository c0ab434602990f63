package ru.drarelor.merchant.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import ru.drarelor.merchant.common.logger.Logger;

public class ServiceTools {

    public static String LOCATION_SERVICE_ACTION(Context c) {

        // Built from the package name, so each application id gets its own action, e.g.
        // "com.example.utils.START_SERVICE".
        return c.getPackageName() + ".utils.START_SERVICE";

    }

    public static boolean isServiceAvailable(Context c, Class service) {
        PackageManager packageManager = c.getPackageManager();
        Intent i = new Intent(c, service);
        List<ResolveInfo> list = packageManager.queryIntentServices(i,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one service in the package manager resolves the explicit intent for
        // service.
        return list.size() > 0;
    }

    public static void startStopService(Context c, boolean start, String action, Class service) {
        Logger.log("startStopService "+(start?"start":"stop")+ " " +service.getCanonicalName() + " " + action);
        // The request goes out as a broadcast with the start flag and the class, so it takes
        // effect only if a receiver for action handles it.
        Intent intent = new Intent(action);
        intent.putExtra("start", start);
        intent.putExtra("class", service);
        c.sendBroadcast(intent);
    }

    public static boolean isRunningService(String service, Context c) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager
                .getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
            if (runningServiceInfo.service.getClassName().equals(service)) {
                // A service that is running but was only bound, not started, counts as not
                // running; it is logged and the search goes on.
                if(runningServiceInfo.started)
                return true;
                else{
                    Logger.log("found service "+runningServiceInfo.service.getClassName()+" from process "+runningServiceInfo.process);
                }
            }
        }
        return false;
    }

}
