// Stand-in for Google Analytics v3 (MapBuilder): builds an empty hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    public static MapBuilder createAppView() {
        return new MapBuilder();
    }

    public Map<String, String> build() {
        // The library's map holds the appview hit type; this one is empty.
        return new HashMap<>();
    }
}
