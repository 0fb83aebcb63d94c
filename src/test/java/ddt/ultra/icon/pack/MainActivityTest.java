/*
 * Checks MainActivity's navigation from end to end. The manifest's application starts the activity
 * on the home page with the licence screen launched. The drawer lists every entry, and each page
 * entry shows its fragment, with Back returning home. The other entries start the donate, store,
 * share chooser or settings activities. Custom intent actions open pages directly. Tapping the
 * same entry twice adds no back-stack entry, and the icon tabs leave with the icons page. For
 * donations, an unpaid purchase records a billing error that MainActivity shows and clears on its
 * next resume, while a purchase from a paying billing binder records none.
 */
package ddt.ultra.icon.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.licensing.ILicensingService;

import ddt.ultra.icon.pack.core.wallpaper.WallpaperRepository;
import ddt.ultra.icon.pack.fragment.HomeFragment;
import ddt.ultra.icon.pack.util.BillingPrefs;
import ddt.ultra.icon.pack.util.iab.DonateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {
    @Test
    public void startsThroughTheManifestOnHomeWithTheDrawer() {
        // The runner creates the application class named in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ThemeApp);
        MainActivity main = startMain();
        assertEquals("Home", main.actionBar.getTitle().toString());
        assertTrue(main.getFragmentManager().findFragmentByTag("home") instanceof HomeFragment);
        assertEquals(LicenseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.drawer.b();
        idleFor(1);
        // find checks isShown, so each entry must be visible in the open drawer and not merely
        // present.
        for (String entry : new String[]{"Launchers", "Wallpapers", "Icons", "Request", "Donate", "Rate", "Share", "Social", "Settings"}) {
            assertNotNull(entry, find(main.getWindow().getDecorView(), entry));
        }
    }

    @Test
    public void eachDrawerEntryReachesItsPageOrActivityAndBackReturnsHome() {
        MainActivity main = startMain();
        shadowOf(main).getNextStartedActivity(); // the licence screen
        // Each pair is a drawer title and the tag of the fragment it shows.
        String[][] pages = {{"Launchers", "launcher"}, {"Wallpapers", "wallpaper"}, {"Icons", "iconsfrag"},
                {"Request", "icon_request"}, {"Social", "contact"}};
        for (String[] page : pages) {
            tapDrawer(main, page[0]);
            assertEquals(page[0], main.actionBar.getTitle().toString());
            assertTrue(page[1], main.getFragmentManager().findFragmentByTag(page[1]).isVisible());
            // Back pops the page, so the fragment is gone by tag and the title reads Home again.
            main.onBackPressed();
            idleFor(1);
            assertEquals("Home", main.actionBar.getTitle().toString());
            assertNull(main.getFragmentManager().findFragmentByTag(page[1]));
        }

        // These entries start activities rather than pages; getNextStartedActivity pops one intent
        // per tap, which keeps the checks in step with the taps.
        tapDrawer(main, "Donate");
        assertEquals(DonateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapDrawer(main, "Rate");
        assertEquals("https://play.google.com/store/apps/details?id=ddt.ultra.icon.pack",
                shadowOf(main).getNextStartedActivity().getDataString());
        tapDrawer(main, "Share");
        // Share starts a chooser, and the share intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=ddt.ultra.icon.pack"));
        tapDrawer(main, "Settings");
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachActionOpensItsPage() {
        // startMain is not used here, so the wallpaper list is awaited directly before the
        // activities are built.
        Host.waitFor(() -> WallpaperRepository.wallpapers != null);
        String[][] actions = {{"VIEW_LAUNCHERS", "launcher"}, {"VIEW_WALLPAPERS", "wallpaper"}, {"VIEW_ICONS", "iconsfrag"}, {"REQUEST", "icon_request"}};
        for (String[] action : actions) {
            // Each action is this package's name plus a suffix, and each builds a new
            // MainActivity.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("ddt.ultra.icon.pack." + action[0])).setup().get();
            idleFor(1);
            assertTrue(action[0], main.getFragmentManager().findFragmentByTag(action[1]).isVisible());
        }
    }

    @Test
    public void reselectingThePageOnlyClosesTheDrawer() {
        MainActivity main = startMain();
        tapDrawer(main, "Launchers");
        // The second tap on the page already shown must leave the back stack at one entry with the
        // title unchanged.
        tapDrawer(main, "Launchers");
        assertFalse(main.drawer.d());
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());
        assertEquals("Launchers", main.actionBar.getTitle().toString());
    }

    @Test
    public void leavingIconsRemovesTheTabs() {
        MainActivity main = startMain();
        tapDrawer(main, "Icons");
        // The tabs are attached to a parent only while the icons page is shown.
        assertNotNull(main.tabs.getParent());
        tapDrawer(main, "Launchers");
        assertNull(main.tabs.getParent());
        assertTrue(main.getFragmentManager().findFragmentByTag("launcher").isVisible());
    }

    @Test
    public void unpaidDonationShowsTheBillingErrorOnTheMainScreen() {
        // MainActivity is built first, so it is already there when the donate screen finishes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class).setup().get();
        tap(donate, "Donate 3");
        assertTrue(donate.isFinishing());
        // Pausing and resuming makes MainActivity pick up the recorded error. After showing the
        // message, the flag is cleared, so it is shown once.
        main.pause().resume();
        idle();
        assertNotNull(find(main.get().getWindow().getDecorView(), "The purchase could not be completed."));
        assertFalse(BillingPrefs.hasBillingError(main.get()));
    }

    /** Only a test may make the billing stand-in pay. */
    static final class PaidBilling extends android.os.Binder implements IInAppBillingService {
        @Override
        public int purchase(String packageName, String sku) {
            return RESULT_OK;
        }
    }

    @Test
    public void paidDonationLeavesNoBillingError() {
        Host.installPlayServices(RuntimeEnvironment.getApplication(), new ILicensingService.StandIn(), new PaidBilling());
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class).setup().get();
        tap(donate, "Donate 1");
        assertTrue(donate.isFinishing());
        assertFalse(BillingPrefs.hasBillingError(donate));
    }
}
