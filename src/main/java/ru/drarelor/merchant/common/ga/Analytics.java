/*
 * Sets up Google Analytics (the v3 Android library) and sends app-view hits through one shared
 * tracker. A lazily created singleton reads the tracking id from resources. If the id is
 * non-empty, it takes the library instance and tracker, sets dry-run from a boolean resource, sets
 * the log level and registers a preference listener that maps the tracking preference onto the
 * library's app opt-out flag. The send overloads set title, screen and event fields on the tracker
 * and then send. They do nothing when no tracker was created. Fields set on the tracker stay set
 * for later hits.
 */
package ru.drarelor.merchant.common.ga;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import ru.drarelor.merchant.common.R;

public class Analytics {
    /**
     * Applied to the library's own logger during initialisation.
     */
    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

    /**
     * Static, so it is shared by every Analytics object; it stays null when the tracking id is
     * empty.
     */
    private static GoogleAnalytics googleAnalytics = null;

    /**
     * Null when the tracking id resource is empty, which turns every send overload into a no-op.
     */
    private static Tracker tracker = null;

    private static Analytics instance = null;

    /**
     * Held here because preferences keep their listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;


    /**
     * The second null check inside the class lock keeps two racing first callers from both
     * constructing; the context only matters on the first call.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = new Analytics(context);
                }
            }
        }
        return instance;
    }

    private Analytics() {}

    /**
     * Each construction runs the setup again, reassigning the static library fields and
     * registering one more preference listener.
     */
    public Analytics(final Context c) {
        initializeGa(c);
    }

    private void initializeGa(final Context context) {
        String trackerId = context.getString(R.string.ga_trackingId);

        // An empty id skips all setup, so tracking stays off for the process.
        if (trackerId != null && (trackerId.length() != 0)) {

            googleAnalytics = GoogleAnalytics.getInstance(context);
            tracker = googleAnalytics.getTracker(context.getString(R.string.ga_trackingId));

            // In dry-run mode the library builds hits but does not dispatch them.
            googleAnalytics.setDryRun(context.getResources().getBoolean(R.bool.ga_is_dry_run));

            googleAnalytics.getLogger().setLogLevel(GA_LOG_VERBOSITY);

            final SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Update the GA opt-out flag whenever the tracking preference changes.
            userPrefs.registerOnSharedPreferenceChangeListener(trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only the tracking preference key matters; the stored boolean becomes the
                    // opt-out flag, so true stops tracking and a missing value (false) keeps it
                    // on.
                    if (key.equals(context.getString(R.string.tracking_pref_key))) {
                        GoogleAnalytics.getInstance(context).setAppOptOut(sharedPreferences.getBoolean(key, false));
                    }
                }
            });

        }
    }

    /**
     * Measurement Protocol fields: &dt is the document title, &cd the screen name and &ea the
     * event action; here all three carry the screen name.
     */
    public void send(String screenName) {
        if (tracker != null) {
            tracker.set("&dt", screenName );
            tracker.set("&cd", screenName );
            tracker.set("&ea", screenName );
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    public void send(String screenName, String eventName) {
        if (tracker != null) {
            tracker.set("&dt", screenName );
            tracker.set("&cd", screenName );
            tracker.set("&ea", eventName );
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * &ev is the event value, passed as text; once set it is not cleared by the shorter overloads.
     */
    public void send(String screenName, String eventName, String value) {
        if (tracker != null) {
            tracker.set("&dt", screenName );
            tracker.set("&cd", screenName );
            tracker.set("&ea", eventName );
            tracker.set("&ev", value );
            tracker.send(MapBuilder.createAppView().build());
        }
    }

}
