/*
 * Launcher helpers that report a package's install status as display text and send a chosen
 * launcher its own intent to apply this icon pack. applyLauncher maps a title to a package through
 * the same parallel arrays LauncherFragment uses. It then builds that launcher's intent and shows
 * a toast when there is no intent or no activity to receive it.
 */
package ddt.ultra.icon.pack.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import ddt.ultra.icon.pack.R;

public final class AppUtils {

    /**
     * R.string.installed when the package is installed, else R.string.notinstalled.
     */
    public static String getInstallStatus(Context context, String packageName) {
        try {
            // Only whether NameNotFoundException is thrown matters; the returned info is ignored,
            // and flags 0 ask for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return context.getString(R.string.installed);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getString(R.string.notinstalled);
        }
    }

    /**
     * Sends the launcher titled so its own apply-icon-theme intent, naming this package.
     */
    public static void applyLauncher(Activity activity, String title) {
        String[] titles = activity.getResources().getStringArray(R.array.launcher_titles);
        String[] packages = activity.getResources().getStringArray(R.array.launcher_packages);
        // Stays empty when no title matches, which leads to the default branch and the failure
        // toast.
        String launcher = "";
        // The loop does not stop at a match, so if a title repeats, the package of its last
        // occurrence is used.
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equals(title)) {
                launcher = packages[i];
            }
        }

        String iconPack = activity.getPackageName();
        Intent intent = null;
        switch (launcher) {
            case "com.teslacoilsw.launcher":
                intent = new Intent("com.teslacoilsw.launcher.APPLY_ICON_THEME")
                        .putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_TYPE", "GO")
                        .putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE", iconPack);
                break;
            case "com.anddoes.launcher":
                intent = new Intent("com.anddoes.launcher.SET_THEME")
                        .putExtra("com.anddoes.launcher.THEME_PACKAGE_NAME", iconPack);
                break;
            case "org.adw.launcher":
                intent = new Intent("org.adw.launcher.SET_THEME")
                        .putExtra("org.adw.launcher.theme.NAME", iconPack);
                break;
            case "com.actionlauncher.playstore":
                // This launcher gets its normal launch intent with the pack as an extra;
                // getLaunchIntentForPackage returns null when it is not installed.
                intent = activity.getPackageManager().getLaunchIntentForPackage(launcher);
                if (intent != null) {
                    intent.putExtra("apply_icon_pack", iconPack);
                }
                break;
            default:
                break;
        }

        try {
            if (intent == null) {
                // Throwing here sends a missing intent to the same toast as a launcher with no
                // matching activity.
                throw new ActivityNotFoundException(launcher);
            }
            // setPackage limits delivery to the chosen launcher, and NEW_TASK starts it in its own
            // task.
            activity.startActivity(intent.setPackage(launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.launcher_apply_failed, Toast.LENGTH_LONG).show();
        }
    }
}
