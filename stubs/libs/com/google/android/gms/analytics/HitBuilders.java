// Stand-in for Google Analytics (com.google.android.gms.analytics), which is not served: an analytics service, so it sends and records nothing; only the members the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hits for {@link Tracker#send(Map)}.
 */
public class HitBuilders {

    /**
     * Builds an event hit: a category, an action and an optional value.
     */
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        /**
         * Sets the event's category.
         */
        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        /**
         * Sets the event's action.
         */
        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        /**
         * Sets the event's value.
         */
        public EventBuilder setValue(long value) {
            params.put("value", String.valueOf(value));
            return this;
        }

        /**
         * Returns the hit's parameters.
         */
        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
