/*
 * Fills the grid with the icons of the tab chosen in the activity's shared TabLayout: tab 0 lists
 * every icon in IconRegistry, and tab k lists the (k-1)th category in file order. shown keeps the
 * names in the grid's order, so a tapped position maps back to a name and its drawable id. A tap
 * hands that id to IconApplier when IconState.pending is set, and otherwise opens an IconDialog.
 * IconRegistry is read only when the view or a tab is built, so icons loaded later appear on the
 * next rebuild.
 */
package ddt.ultra.icon.pack.fragment;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;

import ddt.ultra.icon.pack.MainActivity;
import ddt.ultra.icon.pack.R;
import ddt.ultra.icon.pack.core.icon.IconApplier;
import ddt.ultra.icon.pack.core.icon.IconRegistry;
import ddt.ultra.icon.pack.core.icon.IconState;
import ddt.ultra.icon.pack.dialog.IconDialog;
import ddt.ultra.icon.pack.util.PrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The icon grid with a tab per category. A tap shows the icon, or returns it to the launcher
 * that asked for one.
 */
public class IconsFragment extends Fragment implements TabLayout.OnTabSelectedListener, AdapterView.OnItemClickListener {
    private GridView grid;
    /**
     * Index-aligned with the grid's rows, and replaced by each call to show.
     */
    private ArrayList<String> shown = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = (GridView) inflater.inflate(R.layout.fragment_grid, container, false);
        grid.setOnItemClickListener(this);

        TabLayout tabs = ((MainActivity) getActivity()).tabs;
        // The TabLayout belongs to MainActivity and outlives this fragment. Its listeners and tabs
        // are cleared before rebuilding; otherwise an earlier fragment's listener would still fire
        // and the tabs would pile up.
        tabs.clearOnTabSelectedListeners();
        tabs.removeAllTabs();
        tabs.addTab(tabs.newTab().setText(R.string.icons_all));
        for (String category : IconRegistry.categories.keySet()) {
            tabs.addTab(tabs.newTab().setText(category));
        }
        tabs.addOnTabSelectedListener(this);
        // The tabs are added to the app bar only when they are not yet attached, since adding a
        // view that already has a parent throws.
        if (tabs.getParent() == null) {
            ((ViewGroup) getActivity().findViewById(R.id.appbar)).addView(tabs);
        }
        tabs.setVisibility(View.VISIBLE);

        show(0);
        return grid;
    }

    private void show(int tab) {
        if (tab == 0) {
            shown = new ArrayList<>(IconRegistry.icons.keySet());
        } else {
            // The category's own list from IconRegistry is used, not a copy.
            shown = new ArrayList<>(IconRegistry.categories.values()).get(tab - 1);
        }
        ArrayList<Map<String, Integer>> rows = new ArrayList<>();
        for (String name : shown) {
            // Each row maps "icon" to a drawable id, which SimpleAdapter binds to the item's
            // R.id.icon image.
            rows.add(Collections.singletonMap("icon", IconRegistry.icons.get(name)));
        }
        grid.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.item_image,
                new String[]{"icon"}, new int[]{R.id.icon}));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        show(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = shown.get(position);
        if (IconState.pending) {
            IconApplier.apply(getActivity(), IconRegistry.icons.get(name));
        } else {
            // The dialog is dark for any theme mode other than 0.
            IconDialog.newInstance(PrefUtil.getThemeMode(getActivity()) != 0, name, IconRegistry.icons.get(name))
                    .show(getFragmentManager(), "icon_dialog");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = new SearchView(getActivity());
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // The search view is a collapsible action view on an item that is always shown, and it
        // uses the activity's searchable configuration.
        menu.add(R.string.search_hint)
                .setIcon(android.R.drawable.ic_menu_search)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }
}
