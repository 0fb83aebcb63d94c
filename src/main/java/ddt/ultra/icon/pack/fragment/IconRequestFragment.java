/*
 * Lists the launchable apps that appfilter.xml does not cover, excluding this app, in a
 * multiple-choice list. A tap on the request button collects the checked apps, asks the hosting
 * activity (which must implement Callback) to show its dialog, and writes the zip on an AsyncTask.
 * The returned text then goes to sendIconRequest. folder is set in onCreateView and read by the
 * background step, so a request depends on the view having been created.
 */
package ddt.ultra.icon.pack.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;

import ddt.ultra.icon.pack.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The installed apps that res/xml/appfilter.xml does not theme. The request button zips the
 * chosen apps' icons with an appfilter snippet and hands the request to the Callback to mail.
 */
public class IconRequestFragment extends Fragment implements View.OnClickListener {

    public interface Callback {
        void showIconRequestDialog();

        void sendIconRequest(StringBuilder stringBuilder);
    }

    /** The folder the request zip is written to. */
    public static String folder;
    private final ArrayList<ResolveInfo> apps = new ArrayList<>();
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The path sits on external storage under the three folder strings joined by slashes, and
        // is recomputed each time the view is created.
        folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.main_external_storage_folder) + "/"
                + getString(R.string.theme_external_storage_folder) + "/"
                + getString(R.string.request_external_storage_folder)).getPath();

        HashSet<String> themed = readThemedComponents();
        PackageManager pm = getActivity().getPackageManager();
        ArrayList<String> labels = new ArrayList<>();
        // apps is cleared so that a rebuilt view does not duplicate entries. apps and labels are
        // filled together, which keeps list row i bound to apps[i].
        apps.clear();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            // Keys compare as "package/ActivityClass" with the fully qualified class name, the
            // same form that readThemedComponents extracts.
            if (!themed.contains(info.activityInfo.packageName + "/" + info.activityInfo.name)
                    && !info.activityInfo.packageName.equals(getActivity().getPackageName())) {
                apps.add(info);
                labels.add(info.loadLabel(pm).toString());
            }
        }

        list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, labels));

        FloatingActionButton requestFab = (FloatingActionButton) getActivity().findViewById(R.id.fab_request);
        requestFab.setOnClickListener(this);
        requestFab.show();
        return list;
    }

    private HashSet<String> readThemedComponents() {
        HashSet<String> components = new HashSet<>();
        XmlResourceParser parser = getResources().getXml(R.xml.appfilter);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // A component such as ComponentInfo{com.a/com.a.Main} gives com.a/com.a.Main,
                // because the prefix and the final character are cut. Values without the prefix
                // are ignored, and on a parse error the components read so far are kept.
                String component = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "component") : null;
                if (component != null && component.startsWith("ComponentInfo{")) {
                    components.add(component.substring("ComponentInfo{".length(), component.length() - 1));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Crashlytics.logException(e);
        } finally {
            parser.close();
        }
        return components;
    }

    @Override
    public void onClick(View view) {
        final ArrayList<ResolveInfo> chosen = new ArrayList<>();
        // Positions are list rows, which match indices in apps, and unchecked rows read false.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < apps.size(); i++) {
            if (checked.get(i)) {
                chosen.add(apps.get(i));
            }
        }
        if (chosen.isEmpty()) {
            Snackbar.make(list, getString(R.string.request_none), Snackbar.LENGTH_SHORT).show();
            return;
        }

        // pm and chosen are taken on the UI thread before the task starts, so doInBackground uses
        // only these captured values and the static folder.
        final Callback callback = (Callback) getActivity();
        final PackageManager pm = getActivity().getPackageManager();
        callback.showIconRequestDialog();
        new AsyncTask<Void, Void, StringBuilder>() {
            @Override
            protected StringBuilder doInBackground(Void... params) {
                try {
                    return writeRequest(chosen, pm);
                } catch (IOException e) {
                    Crashlytics.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(StringBuilder request) {
                // A null result means the write failed. The dialog is then looked up by the tag
                // DIALOG_ICON and dismissed, but only while this fragment is still added.
                if (request != null) {
                    callback.sendIconRequest(request);
                } else if (isAdded()) {
                    ((DialogFragment) getFragmentManager().findFragmentByTag("DIALOG_ICON")).dismiss();
                }
            }
        }.execute();
    }

    /**
     * Writes folder/DEVICE-RELEASE.zip with each app's icon and the appfilter lines for them, and
     * returns the request's text.
     */
    private static StringBuilder writeRequest(ArrayList<ResolveInfo> chosen, PackageManager pm) throws IOException {
        StringBuilder text = new StringBuilder();
        StringBuilder appfilter = new StringBuilder("<resources>\n");
        // The result of mkdirs is ignored. If the folder cannot be made, opening the zip throws an
        // IOException that the caller logs.
        File dir = new File(folder);
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(dir, Build.DEVICE + "-" + Build.VERSION.RELEASE + ".zip")))) {
            for (ResolveInfo info : chosen) {
                String label = info.loadLabel(pm).toString();
                String component = info.activityInfo.packageName + "/" + info.activityInfo.name;
                // The label is lowercased, then each run of characters other than a-z and 0-9
                // becomes one underscore, so "Google Maps!" gives "google_maps_". Two apps whose
                // labels reduce to the same name add a duplicate zip entry, which ZipOutputStream
                // rejects with a ZipException, and that ends the whole request.
                String drawable = label.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
                text.append(label).append("\n").append(component).append("\n\n");
                appfilter.append("    <item component=\"ComponentInfo{").append(component)
                        .append("}\" drawable=\"").append(drawable).append("\" />\n");

                zip.putNextEntry(new ZipEntry(drawable + ".png"));
                // PNG is lossless, so the quality of 100 has no effect. compress writes straight
                // into the open zip entry.
                toBitmap(info.loadIcon(pm)).compress(Bitmap.CompressFormat.PNG, 100, zip);
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry("appfilter.xml"));
            zip.write(appfilter.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return text;
    }

    private static Bitmap toBitmap(Drawable icon) {
        // Drawables with no intrinsic size report 0 or less, such as -1 for a ColorDrawable, and
        // those are drawn at 192 by 192 pixels.
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 192;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 192;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
