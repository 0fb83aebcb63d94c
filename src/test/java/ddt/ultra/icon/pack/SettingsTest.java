/*
 * Checks the settings screen. Choosing Dark in the theme dialog saves mode 1 and sets the default
 * night mode. Clear cache deletes cached files and shows the new size as the preference's summary.
 * The FAQ opens under its own title, and Back returns to the settings list without closing the
 * activity.
 */
package ddt.ultra.icon.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatDelegate;
import android.text.format.Formatter;

import ddt.ultra.icon.pack.util.PrefUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {
    private static SettingsActivity openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling after setup lets the posted fragment transactions commit, so the preferences can
        // be found.
        idle();
        return settings;
    }

    private static PreferenceFragment preferences(SettingsActivity settings) {
        // The preference fragment is looked up by the container it was placed in.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void themeChoiceIsSavedAndApplied() {
        SettingsActivity settings = openSettings();
        tap(settings, "Theme");
        // The choices are in a dialog window, so they are searched under that dialog's decor view
        // rather than under the activity's.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Dark");
        assertEquals(1, PrefUtil.getThemeMode(settings));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void clearCacheEmptiesTheCacheAndShowsTheNewSize() throws Exception {
        SettingsActivity settings = openSettings();
        // A 4096-byte file in the cache dir gives the clear something to delete.
        File cached = new File(settings.getCacheDir(), "image");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        tap(settings, "Clear cache");
        assertFalse(cached.exists());
        // The summary must be the size measured after clearing, formatted the same way, and that
        // size must be zero.
        assertEquals(Formatter.formatShortFileSize(settings, ThemeApp.getCacheSize()),
                preferences(settings).findPreference("clear_cache").getSummary().toString());
        assertEquals(0, ThemeApp.getCacheSize());
    }

    @Test
    public void faqOpensUnderItsTitleAndBackReturnsToTheSettings() {
        SettingsActivity settings = openSettings();
        tap(settings, "FAQ");
        assertEquals("FAQ", settings.toolbar.getTitle().toString());
        assertNotNull(find(settings.getWindow().getDecorView(), "How do I apply the icons?"));
        settings.onBackPressed();
        idle();
        assertEquals("Settings", settings.toolbar.getTitle().toString());
        assertNotNull(find(settings.getWindow().getDecorView(), "Clear cache"));
        // Back leaves the FAQ but does not finish the settings activity.
        assertFalse(settings.isFinishing());
    }
}
