/*
 * Keeps one app-wide helper that hands out a lazily created analytics Tracker for each Target,
 * named after the application's package. init must run before getInstance, which returns null
 * until then. Calling init again replaces the helper and drops its cached trackers.
 */
package ddt.ultra.icon.pack;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;

/**
 * Keeps one analytics tracker per target for the whole app.
 */
public final class AnalyticsHelper {
    public enum Target { APP }

    private static AnalyticsHelper instance;
    private final String appName;
    private final EnumMap<Target, Tracker> trackers = new EnumMap<>(Target.class);

    private AnalyticsHelper(Application application) {
        this.appName = application.getPackageName();
    }

    public static synchronized void init(Application application) {
        instance = new AnalyticsHelper(application);
    }

    public static synchronized AnalyticsHelper getInstance() {
        return instance;
    }

    public synchronized Tracker getTracker(Target target) {
        Tracker tracker = trackers.get(target);
        if (tracker == null) {
            // For a package p, the APP tracker is named "p/APP". Later calls for the same target
            // return this cached instance.
            tracker = new Tracker(appName + "/" + target.name());
            trackers.put(target, tracker);
        }
        return tracker;
    }
}
