/** Stand-in for the shrunk support-library Palette name the app uses: wraps android.support.v7.graphics.Palette. */
package android.support.v7.e;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

public class b {
    private final Palette p;

    b(Palette p) { this.p = p; }

    public static void a(Bitmap bmp, final c l) {
        Palette.from(bmp).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette p) { l.a(new b(p)); }
        });
    }

    public d a() {
        Palette.Swatch s = p.getVibrantSwatch();
        if (s == null) s = p.getDominantSwatch();
        return s == null ? null : new d(s.getRgb());
    }

    public interface c {
        void a(b palette);
    }

    public static final class d {
        public final int a;

        d(int rgb) { a = rgb; }
    }
}
