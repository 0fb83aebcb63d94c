/*
 * Keeps two boolean flags in the private preferences file "billing", each false until it is set.
 * The setters use apply, so the write to disk happens in the background while later reads in the
 * same process already see the new value.
 */
package ddt.ultra.icon.pack.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored licence flag and the billing error that MainActivity shows once.
 */
public final class BillingPrefs {
    private static final String LICENSED = "licensed";
    private static final String BILLING_ERROR = "billing_error";

    /**
     * getSharedPreferences returns the same instance for the same name within a process, so
     * fetching it on every call is cheap.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("billing", Context.MODE_PRIVATE);
    }

    public static boolean isLicensed(Context context) {
        return prefs(context).getBoolean(LICENSED, false);
    }

    public static void setLicensed(Context context, boolean licensed) {
        prefs(context).edit().putBoolean(LICENSED, licensed).apply();
    }

    public static boolean hasBillingError(Context context) {
        return prefs(context).getBoolean(BILLING_ERROR, false);
    }

    public static void setBillingError(Context context, boolean error) {
        prefs(context).edit().putBoolean(BILLING_ERROR, error).apply();
    }
}
