/** Stand-in for the shrunk MaterialDrawer secondary item: a 14sp row. */
package com.mikepenz.materialdrawer.c;

import android.content.Context;
import android.view.View;
import com.mikepenz.materialdrawer.c.a.a;

public class k extends a {
    @Override
    public View view(Context c) { return row(c, 14); }
}
