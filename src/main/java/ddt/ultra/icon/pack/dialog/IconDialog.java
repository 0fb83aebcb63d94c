/*
 * A dialog fragment that shows one icon, built from the arguments set by newInstance.
 */
package ddt.ultra.icon.pack.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.h;

import ddt.ultra.icon.pack.R;

/**
 * One icon, large, under its name.
 */
public class IconDialog extends DialogFragment {

    /**
     * Everything goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment. resId is unboxed here, so it must not be null.
     */
    public static IconDialog newInstance(boolean dark, String name, Integer resId) {
        Bundle args = new Bundle();
        args.putBoolean("dark", dark);
        args.putString("name", name);
        args.putInt("resId", resId);
        IconDialog dialog = new IconDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dark flag selects h.b, otherwise h.a. IconsFragment passes true for any theme mode
        // other than 0.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .a(getArguments().getString("name"))
                .d(R.layout.dialog_icon)
                .b(R.string.okay)
                .e(getArguments().getBoolean("dark") ? h.b : h.a)
                .e();
        ((ImageView) dialog.g()).setImageResource(getArguments().getInt("resId"));
        return dialog;
    }
}
