/** Stand-in for the shrunk MaterialDrawer drawer handle: opens/closes the DrawerLayout panel and tracks the selection. */
package com.mikepenz.materialdrawer;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import com.mikepenz.materialdrawer.c.f;
import java.util.ArrayList;
import java.util.List;

public class c_2 {
    static final String KEY = "drawer_selection";
    final List<com.mikepenz.materialdrawer.c.a.a> items = new ArrayList<com.mikepenz.materialdrawer.c.a.a>();
    final List<View> views = new ArrayList<View>();
    private final DrawerLayout l;
    private final View p;
    a cb;
    private long sel = -1;

    c_2(DrawerLayout l, View p) {
        this.l = l;
        this.p = p;
    }

    void click(int i) {
        com.mikepenz.materialdrawer.c.a.a it = items.get(i);
        if (it.isSelectable()) a(it.c(), false);
        if (cb == null || !cb.a(views.get(i), it)) c();
    }

    public Bundle a(Bundle b) {
        if (b == null) b = new Bundle();
        b.putLong(KEY, sel);
        return b;
    }

    /**
     * The panel opens without animation here, while MaterialDrawer opens the DrawerLayout with its
     * default animation.
     */
    public void b() { l.openDrawer(p, false); }
    public void c() { l.closeDrawer(p, false); }
    public boolean d() { return l.isDrawerOpen(p); }

    public void a(long id, boolean fire) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).c() != id || items.get(i) instanceof f) continue;
            sel = id;
            for (int n = 0; n < items.size(); n++) {
                if (!(items.get(n) instanceof f)) views.get(n).setBackgroundColor(n == i ? 0x22000000 : 0);
            }
            if (fire && cb != null) cb.a(views.get(i), items.get(i));
            return;
        }
    }

    public interface a {
        boolean a(View v, com.mikepenz.materialdrawer.c.a.a item);
    }

    public interface c {
    }
}
