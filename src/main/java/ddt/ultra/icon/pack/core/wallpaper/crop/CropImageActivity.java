package ddt.ultra.icon.pack.core.wallpaper.crop;

import android.app.WallpaperManager;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * android-crop's crop screen; once the crop is saved to "output" it becomes the wallpaper, since
 * WallpaperFullActivity is gone by then.
 */
public class CropImageActivity extends com.soundcloud.android.crop.CropImageActivity {
    @Override
    public void finish() {
        Uri output = getIntent().getParcelableExtra("output");
        File cropped = output == null ? null : new File(output.getPath());
        if (cropped != null && cropped.exists()) {
            try (InputStream in = new FileInputStream(cropped)) {
                WallpaperManager.getInstance(this).setStream(in);
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }
        super.finish();
    }
}
