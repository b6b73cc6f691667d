// Stand-in for Google Analytics (com.google.android.gms.analytics), which is not served: an analytics service, so it sends and records nothing; only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * The app's analytics entry point, one per process; it hands out trackers.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * Returns the one instance.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Returns a new tracker; its configuration (an XML resource) is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
