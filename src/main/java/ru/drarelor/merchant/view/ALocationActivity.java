/*
 * Base for screens that need location. While the screen is visible, it keeps LocationService
 * running and its Scheduler receiver registered for the service's action.
 * needLocationSettingsDialog warns when GPS or network location is switched off. The warning state
 * is static and shared by all such screens: once the user has answered the dialog, later warnings
 * become a toast shown at most once per ALERT_PERIOD.
 */
package ru.drarelor.merchant.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.util.Calendar;
import java.util.List;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.common.view.ConfirmAlert;
import ru.drarelor.merchant.geo.LocationService;
import ru.drarelor.merchant.utils.Scheduler;
import ru.drarelor.merchant.utils.ServiceTools;

public abstract class ALocationActivity extends AActivity {

    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private final static long ALERT_PERIOD = 5 * 60 * 1000;
    /**
     * Time in ms of the last dialog or toast, shared by all instances.
     */
    private static long lastNotify = 0;

    /**
     * Static so that onPause of the screen showing it can dismiss it.
     */
    private static Dialog locationSettingsDialog = null;

    public Scheduler starter = new Scheduler();

    /**
     * Set when the user presses either dialog button; this class never resets it.
     */
    public static boolean isLocationCanceled = false;

    @Override
    protected void onPostResume() {
        // Registration errors are only logged, and the service is started either way.
        super.onPostResume();
        try {
            registerReceiver(starter, new IntentFilter(ServiceTools.LOCATION_SERVICE_ACTION(getActivity())));
        } catch (Exception e) {
            Logger.log("Error registerReceiver: " + e.getMessage());
            Logger.log(e);
        }
        ServiceTools.startStopService(getApplicationContext(), true, ServiceTools.LOCATION_SERVICE_ACTION(getActivity()), LocationService.class);
    }

    protected void needLocationSettingsDialog() {
        // A provider counts as off only when the device lists it and it is disabled, so a device
        // without GPS is never warned about GPS. With GPS listed and off and network on, the text
        // is location_denied followed by gps_denied.
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locManager != null) {
            List<String> providers = locManager.getAllProviders();
            if (providers != null) {
                boolean statusOfGPS = !providers.contains(LocationManager.GPS_PROVIDER) || locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean statusOfNetwork = !providers.contains(LocationManager.NETWORK_PROVIDER) || locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!statusOfGPS || !statusOfNetwork) {
                    String msg = getString(R.string.location_denied);
                    if (!statusOfGPS)
                        msg += getString(R.string.gps_denied);
                    if (!statusOfNetwork)
                        msg += getString(R.string.network_denied);
                    // The full dialog is shown until the user has once opened settings or declined;
                    // after that only a rate-limited toast appears.
                    if (!isLocationCanceled) {
                        lastNotify = Calendar.getInstance().getTimeInMillis();
                        locationSettingsDialog = ConfirmAlert.show(getString(R.string.attention), msg, getString(R.string.location_settings_yes), getString(R.string.location_settings_no), openGpsSettings, doNothing, getActivity());
                    } else {
                        long now = Calendar.getInstance().getTimeInMillis();
                        // After a warning at time t, a call at t+200000 ms shows nothing, while
                        // one at t+300001 ms shows the toast and moves lastNotify.
                        if (now - lastNotify > ALERT_PERIOD) {
                            Notify.showLong(getApplication(), msg);
                            lastNotify = now;
                        }
                    }
                }
            }
        }
    }

    Handler openGpsSettings = new Handler() {
        public void handleMessage(Message msg) {
            // The work is posted to this handler's queue, so it runs after handleMessage returns.
            post(new Runnable() {
                public void run() {
                    isLocationCanceled = true;
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
        }
    };

    Handler doNothing = new Handler() {
        public void handleMessage(Message msg) {
            post(new Runnable() {
                public void run() {
                    isLocationCanceled = true;
                }
            });
        }
    };

    @Override
    protected void onStop() {
        // unregisterReceiver throws when the receiver is not registered, for example after a
        // failed registration; the error is logged and onStop continues.
        try {
            unregisterReceiver(starter);
        } catch (Exception e) {
            Logger.log("Error unregisterReceiver: " + e.getMessage());
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed and the service stopped on pause, while the receiver stays
        // registered until onStop.
        if (locationSettingsDialog != null) {
            locationSettingsDialog.dismiss();
            locationSettingsDialog = null;
        }
        ServiceTools.startStopService(getApplicationContext(), false, ServiceTools.LOCATION_SERVICE_ACTION(getActivity()), LocationService.class);
        super.onPause();
    }

}
