/** Stand-in for the shrunk MaterialDialogs library name the app uses: a small dialog on the platform AlertDialog. */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

/**
 * This stub extends the platform AlertDialog, whereas the real MaterialDialog is a Dialog subclass
 * that draws its own layout.
 */
public class MaterialDialog extends AlertDialog {
    private View v;

    protected MaterialDialog(Context c, int theme) { super(c, theme); }
    public View g() { return v; }

    public abstract static class ButtonCallback {
        public void a(MaterialDialog d) { }
        public void b(MaterialDialog d) { }
    }

    public static class Builder {
        private final Context c;
        private CharSequence t, m, pos, neg;
        private int lay, th = h.a;
        private boolean out, keep;
        private ButtonCallback cb;

        public Builder(Context c) { this.c = c; }
        public Builder a(CharSequence s) { t = s; return this; }
        public Builder a(int res) { return a(c.getText(res)); }
        public Builder b(CharSequence s) { m = s; return this; }
        public Builder b(int res) { pos = c.getText(res); return this; }
        public Builder c(int res) { return d(c.getText(res)); }
        public Builder d(CharSequence s) { neg = s; return this; }
        public Builder d(int res) { lay = res; return this; }
        public Builder b() { out = true; return this; }
        public Builder d() { keep = true; return this; }
        public Builder e(int theme) { th = theme; return this; }
        public Builder a(ButtonCallback b) { cb = b; return this; }

        public MaterialDialog e() {
            final MaterialDialog d = new MaterialDialog(c, th == h.b
                    ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                    : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            if (t != null) d.setTitle(t);
            if (m != null) d.setMessage(m);
            if (lay != 0) { d.v = LayoutInflater.from(d.getContext()).inflate(lay, null); d.setView(d.v); }
            if (pos != null) d.setButton(BUTTON_POSITIVE, pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int w) { if (cb != null) cb.a(d); }
            });
            if (neg != null) d.setButton(BUTTON_NEGATIVE, neg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int w) { if (cb != null) cb.b(d); }
            });
            if (out) d.setCanceledOnTouchOutside(true);
            if (keep) d.setCancelable(false);
            return d;
        }
    }
}
