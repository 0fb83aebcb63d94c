/*
 * Lists the launchers from three parallel resource arrays (titles, packages and icons, matched by
 * index), and each row shows the icon, the title and whether that package is installed.
 * onCreateView fills the titles and packages fields, and onItemClick later reads them by position.
 * A tap opens ApplyActivity with the tapped title and an installed flag checked again at that
 * moment.
 */
package ddt.ultra.icon.pack.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import ddt.ultra.icon.pack.ApplyActivity;
import ddt.ultra.icon.pack.R;
import ddt.ultra.icon.pack.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The launchers with their icon and install state; a tap opens the launcher's ApplyActivity.
 */
public class LauncherFragment extends Fragment implements AdapterView.OnItemClickListener {
    protected String[] titles;
    protected String[] packages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titles = getResources().getStringArray(R.array.launcher_titles);
        packages = getResources().getStringArray(R.array.launcher_packages);
        TypedArray icons = getResources().obtainTypedArray(R.array.launcher_icons);
        ArrayList<Map<String, Object>> rows = new ArrayList<>();
        // The three arrays are read at the same index, so packages and icons need at least as many
        // entries as titles.
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("icon", icons.getResourceId(i, 0));
            row.put("title", titles[i]);
            row.put("content", AppUtils.getInstallStatus(getActivity(), packages[i]));
            rows.add(row);
        }
        // The rows already hold the icon resource ids as plain ints, so the typed array can be
        // released before the adapter uses them.
        icons.recycle();

        ListView list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        // SimpleAdapter binds each row's "icon", "title" and "content" keys to the view ids at the
        // same positions in the int array.
        list.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.item_card,
                new String[]{"icon", "title", "content"}, new int[]{R.id.icon, R.id.title, R.id.content}));
        list.setOnItemClickListener(this);
        return list;
    }

    /**
     * Asks the package manager again at tap time, so a launcher installed after the list was built
     * reads as installed. The result is compared with the exact string getInstallStatus returns
     * for an installed package.
     */
    protected boolean isInstalled(int position) {
        return AppUtils.getInstallStatus(getActivity(), packages[position]).equals(getString(R.string.installed));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(getActivity(), ApplyActivity.class)
                .putExtra("extra_name", titles[position])
                .putExtra("extra_installed", isInstalled(position)));
    }
}
