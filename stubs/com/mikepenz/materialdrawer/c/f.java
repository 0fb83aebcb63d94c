/** Stand-in for the shrunk MaterialDrawer divider item: a 1dp grey line, not clickable. */
package com.mikepenz.materialdrawer.c;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import com.mikepenz.materialdrawer.c.a.a;

public class f extends a {
    public f() { d(false); }

    @Override
    public View view(Context c) {
        View v = new View(c);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(c, 1));
        lp.topMargin = lp.bottomMargin = dp(c, 8);
        v.setLayoutParams(lp);
        v.setBackgroundColor(0x1F000000);
        return v;
    }
}
