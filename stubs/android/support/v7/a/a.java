/** Stand-in for the shrunk support-library ActionBar name the app uses: wraps the real ActionBar. */
package android.support.v7.a;

import android.support.v7.app.ActionBar;

public class a {
    private final ActionBar b;

    a(ActionBar b) { this.b = b; }
    public void a(boolean up) { b.setDisplayHomeAsUpEnabled(up); }
    public void a(CharSequence t) { b.setTitle(t); }
    public CharSequence a() { return b.getTitle(); }
    public void e() { b.show(); }
}
