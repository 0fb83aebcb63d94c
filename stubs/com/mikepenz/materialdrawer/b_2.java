/** Stand-in for the shrunk MaterialDrawer account-header builder: the profile name, white 20sp on colorPrimary. */
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import com.mikepenz.materialdrawer.c.j;

import static com.mikepenz.materialdrawer.c.a.a.dp;

public class b_2 {
    private Activity act;
    private j p;

    public b_2 a(Activity act) { this.act = act; return this; }

    /** Saved state: the header keeps none. */
    public b_2 a(Bundle saved) { return this; }
    public b_2 a(j profile) { p = profile; return this; }

    /** Flag setters a()-e(): accepted for the app's call chain; no effect here. */
    public b_2 a() { return this; }
    public b_2 b() { return this; }
    public b_2 c() { return this; }
    public b_2 d() { return this; }
    public b_2 e() { return this; }

    public a_2 f() {
        TextView t = new TextView(act);
        TypedValue tv = new TypedValue();
        if (act.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, tv, true)) {
            t.setBackgroundColor(tv.data);
        }
        t.setTextColor(Color.WHITE);
        t.setTextSize(20);
        t.setGravity(Gravity.BOTTOM | Gravity.START);
        t.setMinHeight(dp(act, 120));
        t.setPadding(dp(act, 16), dp(act, 16), dp(act, 16), dp(act, 16));
        if (p != null && p.name() != null) t.setText(p.name());
        return new a_2(t);
    }
}
