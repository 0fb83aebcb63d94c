/*
 * Handles taps on the inherited launcher list, reading titles and packages at the tapped position.
 */
package ddt.ultra.icon.pack.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.h;

import ddt.ultra.icon.pack.R;
import ddt.ultra.icon.pack.util.AppUtils;
import ddt.ultra.icon.pack.util.PrefUtil;

/**
 * The launcher list of R.integer.apply_simple: a tap applies at once, as ApplyActivity's button.
 */
public class LauncherAltFragment extends LauncherFragment {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An uninstalled entry titled launcher_cm12 only gets a dialog with launcher_na and an
        // okay button. Any other uninstalled entry opens the Play Store page for
        // packages[position].
        if (isInstalled(position)) {
            AppUtils.applyLauncher(getActivity(), titles[position]);
        } else if (titles[position].equals(getString(R.string.launcher_cm12))) {
            new MaterialDialog.Builder(getActivity())
                    .a(getString(R.string.launcher_na))
                    .b()
                    .e(PrefUtil.getThemeMode(getActivity()) == 0 ? h.a : h.b)
                    .c(R.string.okay)
                    .e().show();
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packages[position])));
        }
    }
}
