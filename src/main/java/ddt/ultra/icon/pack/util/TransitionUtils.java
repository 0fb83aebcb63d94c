package ddt.ultra.icon.pack.util;

import android.os.Build;

public final class TransitionUtils {
    /** Window transitions came with API 21. */
    public static boolean isTransitionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
