/** Stand-in for the shrunk MaterialDrawer account header: holds the header view. */
package com.mikepenz.materialdrawer;

import android.view.View;

public class a_2 {
    final View v;

    a_2(View v) { this.v = v; }
}
