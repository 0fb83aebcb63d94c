/** Stand-in for the shrunk MaterialDrawer primary item: a 16sp row. */
package com.mikepenz.materialdrawer.c;

import android.content.Context;
import android.view.View;
import com.mikepenz.materialdrawer.c.a.a;

public class i extends a {
    @Override
    public View view(Context c) { return row(c, 16); }
}
