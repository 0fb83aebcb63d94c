/** Stand-in for the shrunk support-library ViewCompat name the app uses. */
package android.support.v4.view;

import android.view.View;

public class x {
    public static af t(View v) { return new af(ViewCompat.animate(v)); }
}
