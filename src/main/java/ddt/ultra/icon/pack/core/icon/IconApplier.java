package ddt.ultra.icon.pack.core.icon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

/**
 * Returns the chosen icon to the launcher that asked for one, and closes.
 */
public final class IconApplier {
    public static void apply(Activity activity, Integer resId) {
        Intent result = new Intent();
        result.putExtra("icon", BitmapFactory.decodeResource(activity.getResources(), resId));
        // shortcut pickers take the icon as a resource
        result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, resId));
        activity.setResult(Activity.RESULT_OK, result);
        IconState.pending = false;
        activity.finish();
    }
}
