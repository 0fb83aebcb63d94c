/** Stand-in for the Google Analytics Tracker: logs hits, sends nothing. */
package com.google.android.gms.analytics;

import android.util.Log;
import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String name;
    private final Map<String, String> set = new HashMap<String, String>();

    public Tracker(String name) { this.name = name; }

    /**
     * This stub only logs the merged hit, where the real Tracker sends it to Analytics.
     */
    public void a(Map<String, String> hit) {
        Map<String, String> m = new HashMap<String, String>(set);
        m.putAll(hit);
        Log.i("Tracker", name + " send " + m);
    }

    public void a(String key, String value) { set.put(key, value); }
}
