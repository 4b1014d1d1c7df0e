package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: each builds a plain map of the hit's fields.
 */
public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            // Keys are plain words here; the real builders use protocol parameters such as &t, &ec
            // and &ea.
            hit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class AppViewBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public AppViewBuilder() {
            hit.put("type", "screenview");
        }

        public AppViewBuilder setCustomDimension(int index, String dimension) {
            hit.put("dimension" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
