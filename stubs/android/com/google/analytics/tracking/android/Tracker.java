// Stand-in for Google Analytics v3 (Tracker): keeps the fields set on it and writes each hit,
// merged with them, to the Android log instead of sending it.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId, GoogleAnalytics analytics) {
        this.trackingId = trackingId;
        this.analytics = analytics;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        if (analytics.getAppOptOut() || trackingId == null || trackingId.length() == 0) {
            return;
        }
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        analytics.getLogger().log((analytics.isDryRun() ? "dry run " : "") + trackingId + " " + hit);
    }
}
