package ru.drarelor.merchant.geo;

import android.location.Location;

/**
 * A place and the time it was taken; lat and lon stay null when the place is unknown.
 */
public class Loc {
    /**
     * These are boxed so that null means unknown. time stays 0 then.
     */
    public Double lat;
    public Double lon;
    public long time;

    public Loc() {
    }

    /**
     * A null location gives an empty Loc.
     */
    public Loc(Location location) {
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            time = location.getTime();
        }
    }

    public Loc(double lat, double lon, long time) {
        this.lat = lat;
        this.lon = lon;
        this.time = time;
    }
}
