/** Stand-in for the shrunk AndroidViewAnimations YoYo name the app uses; plays through the served YoYo. */
package com.daimajia.a.a;

import android.view.View;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class c_2 {
    public static a a(b_2 t) { return new a(t); }

    public static final class a {
        public long c = 1000;
        private final b_2 t;

        a(b_2 t) { this.t = t; }
        public void a(View target) { YoYo.with(Techniques.valueOf(t.name())).duration(c).playOn(target); }
    }
}
