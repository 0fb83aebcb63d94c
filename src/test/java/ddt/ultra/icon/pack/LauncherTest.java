/*
 * Covers the two launcher lists and the apply screen. In the card list, tapping an installed
 * launcher starts ApplyActivity with extra_installed set. That screen shows five cards and its
 * button sends the launcher's apply-theme intent carrying this package. A launcher that is not
 * installed opens its Play Store page instead, and the theme engine entry only shows a dialog. The
 * simple list skips the apply screen and does the same thing straight from a tap.
 */
package ddt.ultra.icon.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;

import com.afollestad.materialdialogs.MaterialDialog;

import ddt.ultra.icon.pack.fragment.LauncherAltFragment;
import ddt.ultra.icon.pack.fragment.adapters.CardAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LauncherTest extends AppTest {
    /**
     * A bare PackageInfo with only a package name is enough for the package manager to report that
     * launcher as installed.
     */
    private static void installNova() {
        PackageInfo nova = new PackageInfo();
        nova.packageName = "com.teslacoilsw.launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(nova);
    }

    /**
     * Builds the apply screen by name alone, without the extra_installed flag.
     */
    private static ApplyActivity openApply(String name) {
        return Robolectric.buildActivity(ApplyActivity.class, new Intent().putExtra("extra_name", name)).setup().get();
    }

    @Test
    public void launcherFromTheListShowsItsCardsAndItsButtonApplies() {
        installNova();
        MainActivity main = startMain();
        // Pops the licence screen so the next started activity is the one the tap starts.
        shadowOf(main).getNextStartedActivity(); // the licence screen
        tapDrawer(main, "Launchers");
        tap(main, "Nova Launcher");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("extra_installed", false));

        // The apply screen is built from the very intent the list started, so it receives the
        // installed flag.
        ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, open).setup().get();
        // Compared as an ARGB int with full alpha.
        assertEquals(0xFFE53935, ((ColorDrawable) apply.collapsingToolbar.getBackground()).getColor());
        StringBuilder titles = new StringBuilder();
        // The first five card titles are joined with '|', and the item count check after confirms
        // there are no more than five.
        for (int i = 0; i < 5; i++) {
            titles.append(((CardAdapter) apply.recyclerView.getAdapter()).items.get(i).title).append('|');
        }
        assertEquals("Launcher installed|About|Applying the icons|Applying a wallpaper|Folders|", titles.toString());
        assertEquals(5, apply.recyclerView.getAdapter().getItemCount());

        apply.fab.performClick();
        Intent applied = shadowOf(apply).getNextStartedActivity();
        assertEquals("com.teslacoilsw.launcher.APPLY_ICON_THEME", applied.getAction());
        assertEquals("ddt.ultra.icon.pack", applied.getStringExtra("com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE"));

        // Only the launcher from installNova is on the device, so this one's button opens its
        // store page instead of applying.
        ApplyActivity apex = openApply("Apex Launcher");
        apex.fab.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.anddoes.launcher",
                shadowOf(apex).getNextStartedActivity().getDataString());
    }

    @Test
    public void themeEngineGetsTheNotAvailableDialog() {
        ApplyActivity engine = openApply("CM Theme Engine");
        engine.fab.performClick();
        // The latest dialog must be a showing MaterialDialog, and nothing may have been started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        assertEquals(null, shadowOf(engine).getNextStartedActivity());
    }

    @Test
    public void simpleListAppliesAtOnce() {
        installNova();
        MainActivity main = startMain();
        shadowOf(main).getNextStartedActivity();
        // Shows the simple list directly, because the drawer entry leads to the card list.
        main.showFragment(new LauncherAltFragment(), "launcher_alt", "Launchers");
        idleFor(1);
        // The installed launcher applies at once; the one that is not installed opens its store
        // page.
        tap(main, "Nova Launcher");
        assertEquals("com.teslacoilsw.launcher.APPLY_ICON_THEME", shadowOf(main).getNextStartedActivity().getAction());
        tap(main, "ADW Launcher");
        assertEquals("https://play.google.com/store/apps/details?id=org.adw.launcher",
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
