/** Stand-in for Google Analytics HitBuilders: builds event hit maps. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> m = new HashMap<String, String>();

        public EventBuilder(String category, String action) {
            m.put("&t", "event");
            m.put("&ec", category);
            m.put("&ea", action);
        }

        public EventBuilder a(String label) { m.put("&el", label); return this; }
        public Map<String, String> build() { return new HashMap<String, String>(m); }
    }
}
