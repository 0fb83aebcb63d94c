package ddt.ultra.icon.pack;

import android.support.v4.app.ActivityCompat;
import android.view.View;

final class WallpaperFullActivityClosure2 implements View.OnClickListener {
    final WallpaperFullActivity activity;

    WallpaperFullActivityClosure2(WallpaperFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
    }
}
