package ddt.ultra.icon.pack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.licensing.ILicensingService;
import com.nostra13.universalimageloader.core.ImageLoader;

import ddt.ultra.icon.pack.core.icon.IconState;
import ddt.ultra.icon.pack.core.wallpaper.WallpaperRepository;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as a user meets it: ThemeApp started from the manifest, the manifest served, and
 * Google Play's stand-ins installed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void serve() throws Exception {
        Host.serveWallpapers();
    }

    @Before
    public void installHost() {
        Host.installPlayServices(RuntimeEnvironment.getApplication(), new ILicensingService.StandIn(), new IInAppBillingService.StandIn());
    }

    @After
    public void resetApp() {
        // Statics outlive a single test, so the loader is torn down here and the repository and
        // pending flag are reset; otherwise the next test's startMain would see the last test's
        // wallpapers and picking state.
        ImageLoader.getInstance().destroy();
        WallpaperRepository.wallpapers = null;
        WallpaperRepository.wallpaperItems = null;
        IconState.pending = false;
    }

    static MainActivity startMain() {
        // Host.waitFor polls for up to 10 s and fails the test if icon loading has not finished or
        // no wallpapers have arrived from the local server.
        Host.waitFor(() -> !IconState.showLoading && WallpaperRepository.wallpapers != null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() takes the activity through create, start and resume; idle() then runs the
        // messages those steps posted.
        idle();
        return controller.get();
    }

    static void idle() {
        // Runs only what is already due on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations and delayed work of the next seconds run. */
    static void idleFor(int seconds) {
        // Moves the looper clock forward, so messages posted with a delay of up to that many
        // seconds run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens the drawer and taps one of its entries. */
    static void tapDrawer(MainActivity main, String entry) {
        main.drawer.b();
        // One second of the looper clock lets the drawer's animation finish before the entry is
        // searched for.
        idleFor(1);
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        // Only the second child of the content root's first child is searched, so a page view
        // showing the same text as an entry cannot be tapped by mistake.
        tap(((ViewGroup) content.getChildAt(0)).getChildAt(1), entry);
        idleFor(1);
    }

    /** Taps the view showing exactly this text. */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view under root showing exactly this text, or the list row holding it. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        // Walks up to the view sitting directly under an AdapterView, or to the top of the tree if
        // there is none.
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // A click on a list row's child does not reach the list's item listener, so the row's
        // position is looked up and performItemClick is called with it and its item id.
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    /**
     * Depth-first search in child order; the first match wins. contentEquals compares plain and
     * styled text alike, and isShown also requires every ancestor to be visible.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        // The instanceof test in the loop condition makes a leaf view run the loop zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
