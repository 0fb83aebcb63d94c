/** Stand-in for Fabric initialisation: logs the kits, starts nothing. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context c, Object... kits) {
        Log.i("Fabric", "with " + kits.length + " kit(s)");
    }
}
