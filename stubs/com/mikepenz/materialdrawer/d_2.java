/** Stand-in for the shrunk MaterialDrawer builder: wraps the activity content in a DrawerLayout with a start-side item panel. */
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.mikepenz.materialdrawer.c.f;

import static com.mikepenz.materialdrawer.c.a.a.dp;

public class d_2 {
    private Activity act;
    private Toolbar tb;
    private a_2 head;
    private com.mikepenz.materialdrawer.c.a.a[] items = {};
    private c_2.a cb;
    private Bundle saved;

    public d_2 a(Activity act) { this.act = act; return this; }
    public d_2 a(Toolbar t) { tb = t; return this; }
    public d_2 a(a_2 header) { head = header; return this; }
    public d_2 a(com.mikepenz.materialdrawer.c.a.a... items) { this.items = items; return this; }
    public d_2 a(c_2.a l) { cb = l; return this; }
    public d_2 a(Bundle savedState) { saved = savedState; return this; }

    /** Flag setters a(), b(), g(): accepted for the app's call chain; no effect here. */
    public d_2 a() { return this; }
    public d_2 b() { return this; }
    public d_2 g() { return this; }

    public c_2 h() {
        ViewGroup root = (ViewGroup) act.findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        DrawerLayout dl = new DrawerLayout(act);
        if (content != null) {
            root.removeView(content);
            dl.addView(content, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                    DrawerLayout.LayoutParams.MATCH_PARENT));
        }
        // Rows sit in a plain LinearLayout inside a ScrollView, so every row view is built up
        // front; MaterialDrawer lists its items in a RecyclerView instead.
        ScrollView sv = new ScrollView(act);
        TypedValue tv = new TypedValue();
        if (act.getTheme().resolveAttribute(android.R.attr.colorBackground, tv, true)) sv.setBackgroundColor(tv.data);
        LinearLayout ll = new LinearLayout(act);
        ll.setOrientation(LinearLayout.VERTICAL);
        sv.addView(ll);
        dl.addView(sv, new DrawerLayout.LayoutParams(dp(act, 280), DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.START));
        root.addView(dl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final c_2 d = new c_2(dl, sv);
        d.cb = cb;
        if (head != null) ll.addView(head.v);
        for (int n = 0; n < items.length; n++) {
            final int i = n;
            View v = items[n].view(act);
            ll.addView(v);
            d.items.add(items[n]);
            d.views.add(v);
            if (!(items[n] instanceof f)) v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View x) { d.click(i); }
            });
        }
        // Only the arrow icon is set. Unlike MaterialDrawer, no ActionBarDrawerToggle is attached,
        // and nothing here connects the toolbar's navigation click to the panel.
        if (tb != null) tb.setNavigationIcon(new DrawerArrowDrawable(tb.getContext()));
        if (saved != null && saved.containsKey(c_2.KEY)) d.a(saved.getLong(c_2.KEY), false);
        else if (items.length > 0) d.a(items[0].c(), false);
        return d;
    }
}
