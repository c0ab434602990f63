// Stand-in for Google Analytics v3 (EasyTracker): a tracker for the id in the app's
// "ga_trackingId" string that logs an app view for each started screen.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    private EasyTracker(String trackingId, GoogleAnalytics analytics) {
        super(trackingId, analytics);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            int id = context.getResources().getIdentifier("ga_trackingId", "string", context.getPackageName());
            instance = new EasyTracker(id != 0 ? context.getString(id) : null, GoogleAnalytics.getInstance(context));
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        set("&cd", activity.getClass().getName());
        send(MapBuilder.createAppView().build());
    }

    public void activityStop(Activity activity) {
        set("&cd", null);
    }
}
