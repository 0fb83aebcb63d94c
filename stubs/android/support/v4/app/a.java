/** Stand-in for the shrunk support-library ActivityCompat name the app uses. */
package android.support.v4.app;

import android.app.Activity;

public class a {
    public static void b(Activity act) { ActivityCompat.finishAfterTransition(act); }
}
