// Stand-in for Google Analytics v3 (GoogleAnalytics): every member does nothing; nothing is kept or sent.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public boolean getAppOptOut() {
        // Always false here, even after setAppOptOut; the library returns the last value set.
        return false;
    }

    public void setAppOptOut(boolean optOut) {
    }

    public void setDryRun(boolean dryRun) {
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker();
    }

    public Logger getLogger() {
        return new Logger();
    }
}
