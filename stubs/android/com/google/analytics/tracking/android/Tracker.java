// Stand-in for Google Analytics v3 (Tracker): every member does nothing; nothing is kept or sent.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }
}
