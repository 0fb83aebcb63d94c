/** Stand-in for the shrunk support-library AppCompatActivity name the app uses. */
package android.support.v7.a;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class f extends AppCompatActivity {
    public void a(Toolbar t) { setSupportActionBar(t); }
    public f d() { return this; }
    public a a() { ActionBar b = getSupportActionBar(); return b == null ? null : new a(b); }
}
