/** Stand-in for the shrunk SystemBarTint manager the app uses on API <= 19: plain views over the bars. */
package com.b.a;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class a {
    public boolean a_4, b, c;
    public View d, e;
    private final Activity act;

    public a(Activity act) { this.act = act; }
    public void a() { d = bar("status_bar_height", Gravity.TOP); a_4 = true; }
    public void b() { e = bar("navigation_bar_height", Gravity.BOTTOM); b = true; }

    private View bar(String dimen, int gravity) {
        int id = act.getResources().getIdentifier(dimen, "dimen", "android");
        int h = id == 0 ? 0 : act.getResources().getDimensionPixelSize(id);
        View v = new View(act);
        ((ViewGroup) act.getWindow().getDecorView()).addView(v, new FrameLayout.LayoutParams(-1, h, gravity));
        return v;
    }
}
