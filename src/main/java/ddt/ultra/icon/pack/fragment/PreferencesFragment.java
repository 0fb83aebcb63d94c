/*
 * Builds the settings screen from an XML resource and makes this one fragment the listener of four
 * preferences. Changing the theme applies a night mode and recreates the activity, the two clear
 * entries delete cached data, and the faq entry swaps in FaqFragment. The sizes shown as summaries
 * of the two clear entries are read again after every click. FaqFragment pairs the question and
 * answer arrays by index into cards.
 */
package ddt.ultra.icon.pack.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ddt.ultra.icon.pack.R;
import ddt.ultra.icon.pack.SettingsActivity;
import ddt.ultra.icon.pack.ThemeApp;
import ddt.ultra.icon.pack.fragment.adapters.CardAdapter;
import ddt.ultra.icon.pack.fragment.adapters.CardItem;
import ddt.ultra.icon.pack.util.PrefUtil;

/**
 * Settings: theme, clearing the cache and the saved wallpapers, and the FAQ.
 */
public class PreferencesFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // findPreference returns null for a key absent from the XML, so these keys must match
        // R.xml.preferences.
        findPreference(PrefUtil.KEY_THEME).setOnPreferenceChangeListener(this);
        findPreference("clear_cache").setOnPreferenceClickListener(this);
        findPreference("clear_wallpapers").setOnPreferenceClickListener(this);
        findPreference("faq").setOnPreferenceClickListener(this);
        showSizes();
    }

    private void showSizes() {
        // formatShortFileSize turns the byte count from ThemeApp into a short readable size with a
        // unit.
        findPreference("clear_cache").setSummary(Formatter.formatShortFileSize(getActivity(), ThemeApp.getCacheSize()));
        findPreference("clear_wallpapers").setSummary(Formatter.formatShortFileSize(getActivity(), ThemeApp.getWallpaperFolderSize()));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // A list preference delivers its value as a string. For example "1" gives mode 1 and
        // MODE_NIGHT_YES, and any number other than 0 or 1 falls to MODE_NIGHT_AUTO; a non-numeric
        // value throws NumberFormatException.
        int mode = Integer.parseInt((String) value);
        ThemeApp.setNightMode(mode == 0 ? AppCompatDelegate.MODE_NIGHT_NO
                : mode == 1 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_AUTO);
        // Recreating the activity is what redraws the screen in the newly set night mode.
        getActivity().recreate();
        // Returning true lets the preference store the new value under its key.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("clear_cache".equals(preference.getKey())) {
            ThemeApp.clearCache(getActivity());
        } else if ("clear_wallpapers".equals(preference.getKey())) {
            ThemeApp.clearWallpaperCache();
        } else {
            // addToBackStack lets Back return to the settings list. The cast below requires the
            // host activity to be SettingsActivity.
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new FaqFragment())
                    .addToBackStack("faq")
                    .commit();
            ((SettingsActivity) getActivity()).toolbar.setTitle(R.string.drawer_faq);
        }
        // Runs after every branch, so the summaries show the sizes left after a clear.
        showSizes();
        return true;
    }

    /**
     * The questions and answers of the FAQ.
     */
    public static class FaqFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            String[] questions = getResources().getStringArray(R.array.faq_questions);
            String[] answers = getResources().getStringArray(R.array.faq_answers);
            CardAdapter adapter = new CardAdapter(getActivity());
            // The question count drives the loop, so the answers array needs at least as many
            // entries.
            for (int i = 0; i < questions.length; i++) {
                adapter.items.add(new CardItem(questions[i], answers[i]));
            }
            // The RecyclerView is built in code, so it needs its layout manager set here or it
            // lays out no items.
            RecyclerView recyclerView = new RecyclerView(getActivity());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
            recyclerView.setBackgroundResource(R.color.background);
            return recyclerView;
        }
    }
}
