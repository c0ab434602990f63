/*
 * Runs as a started service that registers itself for updates from the GPS and network providers
 * in onCreate. Each fix is written as a row through LastLocation's content URI. onDestroy removes
 * the registration. The service cannot be bound.
 */
package ru.drarelor.merchant.geo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.tables.LastLocation;

/**
 * Listens to the GPS and network providers while started and keeps the latest place in the
 * last_location table, which LocationUtils reads.
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Hints passed to the location manager: at least one minute and 50 metres between updates.
     */
    private static final long MIN_TIME = 60 * 1000;
    private static final float MIN_DISTANCE = 50;

    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Each provider is handled separately. A provider the device lacks is skipped, and a
        // denied permission is only logged, so the other provider can still register.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
                }
            } catch (SecurityException e) {
                Logger.log("LocationService: no permission for " + provider);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix from either provider is inserted, with no filtering by accuracy or provider
        // here.
        getContentResolver().insert(LastLocation.getContentUri(this),
                LastLocation.get(location.getLatitude(), location.getLongitude(), location.getTime(),
                        location.getSpeed(), location.getAltitude(), location.getBearing(),
                        location.getAccuracy(), location.getProvider()));
    }

    @Override
    public void onDestroy() {
        try {
            // One call removes this listener from both providers.
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            Logger.log(e);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }
}
