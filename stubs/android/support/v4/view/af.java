/** Stand-in for the shrunk support-library ViewPropertyAnimatorCompat name the app uses: wraps the real one. */
package android.support.v4.view;

import android.view.animation.Interpolator;

public class af {
    private final ViewPropertyAnimatorCompat p;

    af(ViewPropertyAnimatorCompat p) { this.p = p; }
    public af a(float v) { p.alpha(v); return this; }
    public af a(long ms) { p.setDuration(ms); return this; }
    public af b(long ms) { p.setStartDelay(ms); return this; }
    public void b() { p.start(); }
    public af c(float v) { p.translationY(v); return this; }
    public af e(float v) { p.scaleY(v); return this; }
    public af f(float v) { p.scaleX(v); return this; }
    public af a(Interpolator i) { p.setInterpolator(i); return this; }
    public af a(aj l) { p.setListener(l); return this; }
}
