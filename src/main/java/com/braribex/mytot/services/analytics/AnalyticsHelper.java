/*
 * Sends Google Analytics event hits through a Tracker passed in by the caller. Both overloads
 * build an event from a category and an action, and the second overload also attaches a numeric
 * value.
 */
package com.braribex.mytot.services.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {

    public static void sendEventToTracker(Tracker tracker, String category, String action) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    /**
     * Works like the two-argument form and also sets the event value.
     */
    public static void sendEventToTracker(Tracker tracker, String category, String action, long value) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setValue(value)
                .build());
    }

}
