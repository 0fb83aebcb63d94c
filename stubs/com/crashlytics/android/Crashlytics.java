/** Stand-in for the Crashlytics kit: logs exceptions locally, sends nothing. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public Crashlytics() { }
    public static void logException(Throwable t) { Log.e("Crashlytics", "logException", t); }
}
