/*
 * A dialog fragment built with the dialog_loading layout and the request title, themed by the
 * saved theme mode.
 */
package ddt.ultra.icon.pack.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.h;

import ddt.ultra.icon.pack.R;
import ddt.ultra.icon.pack.util.PrefUtil;

/**
 * The progress dialog while the icon request is being prepared; MainActivity dismisses it.
 */
public class RequestDialog extends DialogFragment {
    /**
     * Assigned only in onCreateDialog, so it stays null until the dialog has been created.
     */
    public MaterialDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new MaterialDialog.Builder(getActivity())
                .a(R.string.request_dialog_title)
                .d(R.layout.dialog_loading)
                .d()
                .e(PrefUtil.getThemeMode(getActivity()) == 0 ? h.a : h.b)
                .e();
        return dialog;
    }
}
