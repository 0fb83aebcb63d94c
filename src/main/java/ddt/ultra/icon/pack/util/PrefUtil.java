package ddt.ultra.icon.pack.util;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PrefUtil {
    /** The settings key of the theme; PreferencesFragment saves it. */
    public static final String KEY_THEME = "theme";

    /**
     * The saved theme: 0 light, 1 dark, 2 auto.
     */
    public static int getThemeMode(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_THEME, "0"));
    }
}
