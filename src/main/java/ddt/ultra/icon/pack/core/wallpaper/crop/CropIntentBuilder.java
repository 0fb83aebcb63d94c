package ddt.ultra.icon.pack.core.wallpaper.crop;

import android.content.Intent;
import android.net.Uri;

/**
 * The crop request for the image at source; the caller adds the size extras and the target.
 */
public class CropIntentBuilder {
    public final Intent intent = new Intent();

    public CropIntentBuilder(Uri source) {
        intent.setData(source);
    }
}
