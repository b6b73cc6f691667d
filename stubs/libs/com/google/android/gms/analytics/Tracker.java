// Stand-in for Google Analytics (com.google.android.gms.analytics), which is not served: an analytics service, so it sends and records nothing; only the members the app calls.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Takes the app's hits and sends them nowhere.
 */
public class Tracker {

    Tracker() {
    }

    /**
     * Takes a hit built by {@link HitBuilders}; the stand-in sends and keeps nothing.
     */
    public void send(Map<String, String> params) {
    }
}
