/** Stand-in for the shrunk MaterialDrawer drawer-item base type: id, name, icon, tint and selectable flag, plus its row view. */
package com.mikepenz.materialdrawer.c.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class a {
    private long id = -1;
    private int name, icon, color;
    private boolean tint, sel = true;

    public a b(int nameRes) { name = nameRes; return this; }
    public a a(int iconRes) { icon = iconRes; return this; }
    public a c(int iconColorRes) { color = iconColorRes; return this; }
    public a e_() { tint = true; return this; }
    public a a(long id) { this.id = id; return this; }
    public a d(boolean selectable) { sel = selectable; return this; }
    public long c() { return id; }
    public boolean isSelectable() { return sel; }

    /** Makes this item's row view for the drawer list. */
    public abstract View view(Context c);

    public static int dp(Context c, float v) {
        return Math.round(v * c.getResources().getDisplayMetrics().density);
    }

    /** A 48dp row: icon (24dp, tinted if e_() was called), 32dp gap, text of the given size. */
    protected View row(Context c, float sp) {
        TextView t = new TextView(c);
        t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(c, 48)));
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setPadding(dp(c, 16), 0, dp(c, 16), 0);
        t.setTextSize(sp);
        if (name != 0) t.setText(name);
        if (icon != 0) {
            Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(c, icon).mutate());
            d.setBounds(0, 0, dp(c, 24), dp(c, 24));
            if (tint && color != 0) DrawableCompat.setTint(d, ContextCompat.getColor(c, color));
            t.setCompoundDrawables(d, null, null, null);
            t.setCompoundDrawablePadding(dp(c, 32));
        }
        return t;
    }
}
