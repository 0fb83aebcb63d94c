package ddt.ultra.icon.pack.util;

import android.content.Context;

public final class DimenUtil {
    public static int dpToPx(Context context, int dp) {
        // Rounds dp times the screen density; for example 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
