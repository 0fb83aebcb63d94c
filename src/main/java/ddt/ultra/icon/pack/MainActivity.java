/*
 * Hosts the app's navigation. onCreate builds the toolbar, the app bar and a drawer whose items
 * carry the ids 100 to 604. The drawer click handler a(View, ...) maps each id either to a
 * fragment shown in content_frame or to another activity. showFragment adds pages to the back
 * stack, while replaceFragment swaps them without it, and handleBackStack reads the action bar
 * title to decide how Back returns home. selectedId, the title, collapsed and transitionPending
 * are shared state these methods read and update. Several steps are delayed on Handlers so app bar
 * and tab animations can finish first, and handleIntent sends launcher, search and picker intents
 * to the same pages.
 */
package ddt.ultra.icon.pack;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.mikepenz.materialdrawer.a_2;
import com.mikepenz.materialdrawer.b_2;
import com.mikepenz.materialdrawer.c.i;
import com.mikepenz.materialdrawer.c.j;
import com.mikepenz.materialdrawer.c.k;
import com.mikepenz.materialdrawer.c_2;
import com.mikepenz.materialdrawer.d_2;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import ddt.ultra.icon.pack.core.icon.IconApplier;
import ddt.ultra.icon.pack.core.icon.IconState;
import ddt.ultra.icon.pack.core.wallpaper.Wallpaper;
import ddt.ultra.icon.pack.core.wallpaper.WallpaperRepository;
import ddt.ultra.icon.pack.core.wallpaper.WallpaperState;
import ddt.ultra.icon.pack.core.wallpaper.WallpaperUtils;
import ddt.ultra.icon.pack.dialog.IconDialog;
import ddt.ultra.icon.pack.dialog.RequestDialog;
import ddt.ultra.icon.pack.fragment.ContactFragment;
import ddt.ultra.icon.pack.fragment.HomeFragment;
import ddt.ultra.icon.pack.fragment.IconRequestFragment;
import ddt.ultra.icon.pack.fragment.IconsFragment;
import ddt.ultra.icon.pack.fragment.LauncherAltFragment;
import ddt.ultra.icon.pack.fragment.LauncherFragment;
import ddt.ultra.icon.pack.fragment.LoadingFragment;
import ddt.ultra.icon.pack.fragment.RetryFragment;
import ddt.ultra.icon.pack.fragment.WallpaperFragment;
import ddt.ultra.icon.pack.util.BillingPrefs;
import ddt.ultra.icon.pack.util.PrefUtil;
import ddt.ultra.icon.pack.util.TransitionUtils;
import ddt.ultra.icon.pack.util.iab.DonateActivity;

import java.util.ArrayList;

/**
 * Serves as the drawer's c_2.a listener through a(View, ...) and as IconRequestFragment.Callback
 * through showIconRequestDialog and sendIconRequest.
 */
public class MainActivity extends AppCompatActivity implements c_2.a, IconRequestFragment.Callback {
    private final String tag = "MainActivity";
    CoordinatorLayout coordinator;
    a_2 accountHeader;
    public c_2 drawer;
    AppBarLayout appBar;
    public TabLayout tabs;
    public Toolbar toolbar;
    FloatingActionButton requestFab;
    FloatingActionButton contactFab;
    /**
     * Static reference to the MainActivity whose onCreate ran last; the online checks,
     * showNoConnectionDialog and finishActivity use it.
     */
    public static Activity activity;
    /**
     * Static, so it is shared across instances. It is set to the first wallpaper entry whenever a
     * wallpaper page is built, and it is saved and restored with the instance state under
     * listCacheKey.
     */
    public static Wallpaper currentWallpaper;
    public ActionBar actionBar;
    public FragmentManager fragmentManager = getFragmentManager();
    private final String listCacheKey = "list_cache";
    /**
     * Both handlers are created with the activity on the main thread, so their delayed runnables
     * run on the UI thread. mainHandler carries the 3000 ms intent loading delays, and backHandler
     * carries the navigation and app bar timing.
     */
    private Handler mainHandler = new Handler();
    private Handler backHandler = new Handler();
    private ProgressBar progressSpinner;
    public ArrayList<Wallpaper> wallpapers;
    /**
     * Id of the current drawer page; 100 is home and matches the first drawer item's value. It is
     * saved under stateSelectedKey.
     */
    Long selectedId = 100L;
    /**
     * collapsed is true while the app bar offset is below zero. transitionPending is set when
     * leaving the icons page (400), so the next showFragment removes tabs before swapping pages.
     */
    Boolean transitionPending = false, collapsed = false;
    private String stateSelectedKey = "state_selected";
    private String stateTitleKey = "state_selected_title";
    /**
     * Shared with appBar. Its CHANGE_DISAPPEARING start delay is set to 550 ms on Back from icons
     * and to 250 ms in showFragment, each time just before tabs is removed.
     */
    LayoutTransition layoutTransition;

    @Override
    protected void onCreate(Bundle savedInstanceStateBundle) {
        super.onCreate(savedInstanceStateBundle);
        setContentView(R.layout.activity_main_frame);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // Home-as-up shows the toolbar's home button, which onOptionsItemSelected routes to
        // drawer.b().
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Translucent Status Bar for Kitkat & below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            // SDK_INT <= KITKAT covers API 19 and below. There the status bar is made translucent,
            // and SystemBarTintManager tints the status and navigation bars.
            Window w = getWindow();
            WindowManager.LayoutParams attrs = w.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            w.setAttributes(attrs);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
        }

        progressSpinner = (ProgressBar) findViewById(R.id.base_progressSpinner);
        requestFab = (FloatingActionButton) findViewById(R.id.fab_request);
        contactFab = (FloatingActionButton) findViewById(R.id.fab_contact);
        coordinator = (CoordinatorLayout) findViewById(R.id.main_content);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        tabs = (TabLayout) findViewById(R.id.tabs);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // offset is 0 when the bar is fully expanded and negative as it scrolls away; for
                // example, -56 gives collapsed = true. Later navigation uses this flag to
                // re-expand the bar.
                collapsed = offset < 0;
            }
        });

        layoutTransition = new LayoutTransition();

        appBar.setLayoutTransition(layoutTransition);

        // Set before the drawer is built, because showNoConnectionDialog and finishActivity read
        // this static field.
        activity = this;

        // The header result built here goes into the b_2 chain below, together with the saved
        // state bundle.
        j accountHeaderResult = new j()
                .a(getString(R.string.app_name))
                .m();

        accountHeader = new b_2()
                .a(this)
                .a().b()
                .c()
                .a(savedInstanceStateBundle)
                .a(accountHeaderResult)
                .e()
                .d()
                .f();

        // Theme mode 0 picks the light drawer color and any other mode the dark one; every item
        // below receives the same color.
        int color;

        if (PrefUtil.getThemeMode(this) == 0) {
            color = R.color.icon_drawer_light;
        }
        else {
            color = R.color.icon_drawer_dark;
        }

        // Each item chain passes a long that the click handler a(View, ...) later compares against
        // iDrawerItem.c(). Items built with i carry 100 to 500, items built with k carry 600 to
        // 604, and an f item sits between the two groups.
        drawer = new d_2()
                .a((Activity) this)
                .a(toolbar)
                .b()
                .a()
                .a(accountHeader)
                .a(
                        new i()
                                .b(R.string.drawer_home)
                                .a(R.drawable.app_ic_drawer_home)
                                .c(color)
                                .e_()
                                .a(100L)
                                .d(true),
                        new i()
                                .b(R.string.drawer_launcher)
                                .a(R.drawable.app_ic_drawer_apply)
                                .c(color)
                                .e_()
                                .a(200L)
                                .d(true),
                        new i()
                                .b(R.string.drawer_wallpaper)
                                .a(R.drawable.app_ic_drawer_wallpaper)
                                .c(color)
                                .e_()
                                .a(300L)
                                .d(true),
                        new i()
                                .b(R.string.drawer_icons)
                                .a(R.drawable.app_ic_drawer_icons)
                                .c(color)
                                .e_()
                                .a(400L)
                                .d(true),
                        new i()
                                .b(R.string.drawer_request)
                                .a(R.drawable.app_ic_drawer_request)
                                .c(color)
                                .e_()
                                .a(500L)
                                .d(true),
                        new com.mikepenz.materialdrawer.c.f(),
                        new k()
                                .b(R.string.drawer_donate)
                                .a(R.drawable.app_ic_drawer_donate)
                                .c(color)
                                .e_()
                                .a(600L)
                                .d(false),
                        new k()
                                .b(R.string.drawer_rate)
                                .a(R.drawable.app_ic_drawer_rate)
                                .c(color)
                                .e_()
                                .a(601L)
                                .d(false),
                        new k()
                                .b(R.string.drawer_share)
                                .a(R.drawable.app_ic_drawer_share)
                                .c(color)
                                .e_()
                                .a(602L)
                                .d(false),
                        new k()
                                .b(R.string.drawer_social)
                                .a(R.drawable.app_ic_drawer_social)
                                .c(color)
                                .e_()
                                .a(603L)
                                .d(true),
                        new k()
                                .b(R.string.drawer_settings)
                                .a(R.drawable.app_ic_drawer_settings)
                                .c(color)
                                .e_()
                                .a(604L)
                                .d(false)
                )
                .a(new c_2.a() {
                    @Override
                    public boolean a(View v, com.mikepenz.materialdrawer.c.a.a iDrawerItem) {
                        return false;
                    }
                })
                .a((c_2.a) this)
                .a(savedInstanceStateBundle)
                .g()
                .h();


        // Runs on a fresh start only. After a recreation the fragment manager restores the pages
        // itself, and the wallpaper comes back from the bundle.
        if (savedInstanceStateBundle == null) {

            // Starts LicenseActivity when BillingPrefs reports no license; the home page is still
            // committed underneath it.
            if (!BillingPrefs.isLicensed(this)) {
                startActivity(new Intent(this, LicenseActivity.class));
            }
            else {
                BillingPrefs.setLicensed(this, false);
            }

            // on first time display default fragment view
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, new HomeFragment(), "home")
                    .commit();

            // The title set here is what handleBackStack and updateFabVisibility later compare
            // against.
            actionBar.setTitle(getString(R.string.drawer_home));
            updateFabVisibility(getString(R.string.drawer_home));
        }
        else {
            // Reads the single Wallpaper written in onSaveInstanceState; if none was saved, the
            // key is absent and this gives null.
            currentWallpaper = (Wallpaper) savedInstanceStateBundle.get(listCacheKey);
        }

        // An int extra LICENSED of 1 shows the licensed toast; a missing extra defaults to 0.
        if (getIntent().getIntExtra("LICENSED", 0) == 1) {
            Toast.makeText(this, getString(R.string.licensed), Toast.LENGTH_LONG).show();
        }

        // handle the action the activity was started with
        handleIntent(getIntent());
    }

    /**
     * Passes the tag to the APP tracker on every start, including each return from another
     * activity.
     */
    @Override
    public void onStart() {
        super.onStart();

        // app specific global tracker
        AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.Target.APP).a("&cd", tag);
    }

    @Override
    protected void onResume() {
        // The billing error flag is shown once and cleared right away, so the snackbar does not
        // come back on the next resume.
        if (BillingPrefs.hasBillingError(this)) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content)
                    , getString(R.string.in_app_bill_error)
                    , Snackbar.LENGTH_LONG).show();
            BillingPrefs.setBillingError(this, false);
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceStateBundle) {
        // Only a non-null wallpaper is written, so on restore the key may be missing.
        if (currentWallpaper != null) {
            savedInstanceStateBundle.putSerializable(listCacheKey, currentWallpaper);
        }

        // The selected id and title are added to the bundle returned by drawer.a(...), and that
        // bundle is passed to super. Both keys are therefore present in what onCreate and
        // onRestoreInstanceState later receive.
        Bundle stateToSave = drawer.a(savedInstanceStateBundle);
        stateToSave.putLong(stateSelectedKey, selectedId);
        stateToSave.putString(stateTitleKey, String.valueOf(actionBar.getTitle()));
        super.onSaveInstanceState(stateToSave);
    }

    @Override
    protected void onRestoreInstanceState(Bundle stateToRestore) {
        super.onRestoreInstanceState(stateToRestore);
        // On recreation this runs after onStart, and onCreate has skipped setting a title. The
        // restored title keeps the title-based checks in handleBackStack and updateFabVisibility
        // working. The defaults are "Home" and id 100.
        actionBar.setTitle(stateToRestore.getString(stateTitleKey, "Home"));
        updateFabVisibility(stateToRestore.getString(stateTitleKey, "Home"));
        selectedId = stateToRestore.getLong(stateSelectedKey, 100);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // postponeEnterTransition exists from API 21; the returning transition then waits until
        // startPostponedEnterTransition is called.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only on the early exit for re-selecting a page below 500. For example, with
     * selectedId 400, tapping icons again ends there, but tapping the request item on the request
     * page builds a new page. Every other path returns false. selectedId is updated before
     * branching, so ids 600 to 604 are recorded too, even though those items only start activities
     * or intents.
     */
    @Override
    public final boolean a(View v, com.mikepenz.materialdrawer.c.a.a iDrawerItem) {
        // re-selecting the current top-level page only closes the drawer
        if (selectedId == iDrawerItem.c() & selectedId < 500) {
            drawer.c();
            return true;
        }

        // leaving the icons page: its tabs have to be removed before the next page
        if (selectedId == 400) {
            // For example, going from 400 to 200, tabs are removed at once and the launcher page
            // commits 750 ms later.
            transitionPending = true;
        }

        selectedId = iDrawerItem.c();

        if (iDrawerItem.c() == 100) {

            // Home goes through the Back logic with the current title, so the page being left
            // decides how it is popped; from the request page, for instance, the pop happens 250
            // ms later.
            handleBackStack(actionBar.getTitle().toString());
        }

        else if (iDrawerItem.c() == 200) {

            // The integer resource apply_simple picks the page: 1 gives LauncherAltFragment, and
            // any other value gives LauncherFragment.
            if(getResources().getInteger(R.integer.apply_simple) == 1)
            {
                showFragment(new LauncherAltFragment(),
                        "launcher_alt",
                        getString(R.string.drawer_launcher));
            }
            else
            {
                showFragment(new LauncherFragment(),
                        "launcher",
                        getString(R.string.drawer_launcher));
            }
        }

        else if (iDrawerItem.c() == 300) {

            // Without a connection a dialog is shown and no page changes, although selectedId
            // already holds 300.
            if (!WallpaperUtils.isOnline(activity)) {

                showNoConnectionDialog();
            }

            else {

                // A null repository list shows RetryFragment. Otherwise currentWallpaper becomes
                // the first entry, and its images are handed to WallpaperFragment as its
                // arguments.
                if (WallpaperRepository.wallpapers == null) {
                    showFragment(new RetryFragment(),
                            "retry",
                            getString(R.string.retry));
                }
                else
                {
                    Fragment fragment = new WallpaperFragment();
                    Bundle bundle = new Bundle();
                    wallpapers = WallpaperRepository.wallpapers;
                    currentWallpaper = wallpapers.get(0);
                    bundle.putSerializable("WallpaperFrag_data", currentWallpaper.images);
                    fragment.setArguments(bundle);

                    showFragment(fragment,
                            "wallpaper",
                            getString(R.string.drawer_wallpaper));
                }
            }
        }

        else if (iDrawerItem.c() == 400) {
            showFragment(new IconsFragment(),
                    "iconsfrag",
                    getString(R.string.drawer_icons));
        }

        else if (iDrawerItem.c() == 500) {

            showFragment(new IconRequestFragment(),
                "icon_request",
                getString(R.string.drawer_request));
        }

        else if (iDrawerItem.c() == 600) {
            startActivity(new Intent(MainActivity.this, DonateActivity.class));
        }

        else if (iDrawerItem.c() == 601) {

                // The store address is built from getPackageName, so it follows the installed
                // package.
                Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/apps/details?id="
                        + getPackageName()));

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {

                // no app can open the store page
                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.playstore),
                        Snackbar.LENGTH_SHORT).show();
            }
        }

        else if (iDrawerItem.c() == 602) {
            // Shares plain text through a chooser, with the app name as the subject and the store
            // address in the body.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "Check out " + getString(R.string.app_name) +
                            " on Google Play Store https://play.google.com/store/apps/details?id="
                            + getPackageName());

            startActivity(Intent.createChooser(sendIntent, "Share to..."));
        }

        else if (iDrawerItem.c() == 603) {

            showFragment(new ContactFragment(),
                    "contact",
                    getString(R.string.drawer_social));
        }

        else if (iDrawerItem.c() == 604) {

            // Scene transition options are used only when TransitionUtils reports support;
            // otherwise SettingsActivity starts without options.
            if (TransitionUtils.isTransitionSupported()) {
                ActivityOptions options = ActivityOptions
                        .makeSceneTransitionAnimation(MainActivity.this);
                startActivity(new Intent(MainActivity.this, SettingsActivity.class),
                        options.toBundle());
            } else {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        }

        return false;
    }

    /**
     * Decides Back from the action bar title. The request, social and icons pages return home and
     * yield false. Any other page with a back stack entry pops it and also yields false. True
     * means nothing was handled, so the caller may finish. Each returning path resets selectedId
     * to 100, calls drawer.a(100L, false) and sets the home title. Titles are matched
     * case-insensitively against the string resources.
     */
    private Boolean handleBackStack(final String navTitle)
    {
        boolean okToClose = true;

        if (navTitle.equalsIgnoreCase(getString(R.string.drawer_request))) {

            // The request fab is hidden and its behavior cleared first, and the pop runs 250 ms
            // later. If the bar is collapsed, it expands a further 200 ms after that, 450 ms in
            // total.
            requestFab.hide();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) requestFab.getLayoutParams();
            params.setBehavior(null);

            Runnable runnable = new Runnable() {
                public void run() {
                    fragmentManager.popBackStack();
                    selectedId = 100L;
                    drawer.a(100L, false);
                    actionBar.setTitle(getString(R.string.drawer_home));

                    if (collapsed) {

                        backHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                appBar.setExpanded(true, true);
                            }
                        }, 200);
                    }
                }
            };

            backHandler.postDelayed(runnable, 250);
            // False even though the pop is still pending, so onBackPressed does not finish during
            // the 250 ms wait.
            okToClose = false;
        }

        else if (navTitle.equalsIgnoreCase(getString(R.string.drawer_social))) {

            // Same timing as the request branch, but only the contact fab is hidden and its
            // behavior is left unchanged.
            contactFab.hide();

            Runnable runnable = new Runnable() {
                public void run() {
                    fragmentManager.popBackStack();
                    selectedId = 100L;
                    drawer.a(100L, false);
                    actionBar.setTitle(getString(R.string.drawer_home));

                    if (collapsed) {

                        backHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                appBar.setExpanded(true, true);
                            }
                        }, 200);
                    }
                }
            };

            backHandler.postDelayed(runnable, 250);
            okToClose = false;
        }

        else if (navTitle.equalsIgnoreCase(getString(R.string.drawer_icons))) {
            fragmentManager.popBackStack();
            selectedId = 100L;
            drawer.a(100L, false);
            actionBar.setTitle(getString(R.string.drawer_home));
            // The pop runs at once, but tabs leave with a 550 ms disappearing delay. If collapsed,
            // the app bar then expands without animation 200 ms later.
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 550);
            appBar.removeView(tabs);

            if (collapsed) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        appBar.setExpanded(true, false);
                    }
                };

                backHandler.postDelayed(runnable, 200);
            }

            // Cleared here because Back has already removed tabs, so the next showFragment does
            // not remove them again.
            transitionPending = false;
            okToClose = false;
        }

        else if (fragmentManager.getBackStackEntryCount() > 0) {
            // Any other page on the back stack is popped at once, and the bar expands with
            // animation after 200 ms if collapsed. With an empty stack and an unmatched title,
            // okToClose stays true.
            fragmentManager.popBackStack();
            selectedId = 100L;
            drawer.a(100L, false);
            actionBar.setTitle(getString(R.string.drawer_home));

            if (collapsed) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        appBar.setExpanded(true, true);
                    }
                };

                backHandler.postDelayed(runnable, 200);
            }

            okToClose = false;
        }

        return okToClose;
    }

    @Override
    public void onBackPressed() {

        // While drawer.d() is true, Back only calls drawer.c() and no page changes.
        if (drawer.d()) {
            drawer.c();
        }

        else {
            // True only when handleBackStack found nothing to pop, which lets the default Back
            // finish the activity.
            boolean isAtTopOfStack = handleBackStack(actionBar.getTitle().toString());
            if (isAtTopOfStack) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Adds the page over content_frame with the slide animators and records it on the back stack
     * under fragTag. Without transitionPending, the previous entry is popped and the new page
     * committed at once. With it, tabs is removed first, and both the pop and the commit run 750
     * ms later on backHandler, so the title and fabs also change only then.
     */
    public final void showFragment(Fragment fragment, String fragTag, String navTitle) {
        final FragmentManager fm = super.getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.fragment_slide_left_enter,
                R.animator.fragment_slide_left_exit,
                R.animator.fragment_slide_left_enter,
                R.animator.fragment_slide_left_exit);

        if (!transitionPending) {

            // Re-expands an app bar that was scrolled away on the previous page.
            if (collapsed) {
                appBar.setExpanded(true, true);
            }

            // Popping the earlier entry before adding keeps one page entry in normal use, so a
            // single Back returns home.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }

            ft.add(R.id.content_frame,
                    fragment,
                    fragTag
            );

            ft.addToBackStack(fragTag);

            // commit throws if the state was already saved. The exception is logged, and the title
            // and fabs are still updated.
            try{
                ft.commit();
            }
            catch(Exception ex){
                Crashlytics.logException(ex);
            }

            updateFabVisibility(navTitle);
            actionBar.setTitle(navTitle);
        }
        else {

            if (collapsed) {
                appBar.setExpanded(true, true);
            }

            // Tabs get a 250 ms disappearing delay here, compared with 550 ms on Back.
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 250);
            appBar.removeView(tabs);

            if (fm.getBackStackEntryCount() > 0) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        fm.popBackStack();
                    }
                };

                // The pop and the commit share the 750 ms delay and are posted in that order on
                // the same handler, so the old entry is popped before the new page is added.
                backHandler.postDelayed(runnable, 750);
            }

            ft.add(R.id.content_frame,
                    fragment,
                    fragTag
            );

            ft.addToBackStack(fragTag);

            try {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ft.commit();
                        updateFabVisibility(navTitle);
                        actionBar.setTitle(navTitle);
                    }
                };

                backHandler.postDelayed(runnable, 750);
            }
            catch (Exception ex) {
                Crashlytics.logException(ex);
            }

            // Cleared as soon as the runnables are posted, before they run.
            transitionPending = false;
        }
    }

    /**
     * Swaps the content_frame fragment without a back stack entry; it is used for intent-driven
     * pages such as loading and the delayed results. commitAllowingStateLoss lets it run from the
     * 3000 ms runnables even after state was saved. Any exception is dropped, and the title and
     * fabs are updated either way.
     */
    public final void replaceFragment(Fragment fragment, String fragTag, String navTitle) {
        final FragmentTransaction ft = super.getFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment, fragTag);

        try{
            ft.commitAllowingStateLoss();
        }
        catch(Exception ex){
        }

        actionBar.setTitle(navTitle);
        updateFabVisibility(navTitle);
    }

    /**
     * Never shows a fab. On the request page only contactFab is hidden, and on the social page
     * only requestFab, with its behavior cleared. On home or any other title both are hidden. It
     * compares with equals, so case matters here, unlike in handleBackStack.
     */
    private void updateFabVisibility(String navTitle) {

        if (!navTitle.equals(getString(R.string.drawer_home))) {

            if (navTitle.equals(getString(R.string.drawer_request))) {

                contactFab.hide();
            }

            else if (navTitle.equals(getString(R.string.drawer_social))) {

                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) requestFab.getLayoutParams();
                params.setBehavior(null);
                requestFab.hide();
            }

            else {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) requestFab.getLayoutParams();
                params.setBehavior(null);
                requestFab.hide();
                contactFab.hide();
            }
        }

        else {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) requestFab.getLayoutParams();
            params.setBehavior(null);
            requestFab.hide();
            contactFab.hide();
        }
    }

    /**
     * Built with the static activity. Theme mode 0 picks h.a and anything else h.b, and the button
     * callback only dismisses the dialog.
     */
    private void showNoConnectionDialog() {

        new MaterialDialog.Builder(activity)
                .a(getString(R.string.noconnection))
                .b(getString(R.string.noconnection_msg))
                .b(R.string.okay)
                .a(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void a(MaterialDialog dialog) {
                        dialog.dismiss();
                    }})

                .e(PrefUtil.getThemeMode(this) == 0 ? com.afollestad.materialdialogs.h.a
                        : com.afollestad.materialdialogs.h.b)
                .e().show();
    }

    /**
     * A new intent to the running activity goes through the same routing as the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * The custom VIEW actions and REQUEST open pages via showFragment, and ACTION_VIEW comes from
     * a search suggestion. After that chain, WallpaperState.ready is reset, and the SET_WALLPAPER
     * and picker actions are checked on their own. onCreate routes the launch intent again after a
     * recreation as well.
     */
    private void handleIntent(Intent intent) {

        final String action = intent.getAction();

        if ("ddt.ultra.icon.pack.VIEW_LAUNCHERS".equals(action)) {

            // Same choice as the drawer's launcher item, but selectedId is not changed.
            if(getResources().getInteger(R.integer.apply_simple) == 1)
            {
                showFragment(new LauncherAltFragment(),
                        "launcher_alt",
                        getString(R.string.drawer_launcher));
            }
            else
            {
                showFragment(new LauncherFragment(),
                        "launcher",
                        getString(R.string.drawer_launcher));
            }
        }

        else if ("ddt.ultra.icon.pack.VIEW_WALLPAPERS".equals(action)) {

            // Mirrors the drawer's wallpaper branch, but selectedId keeps its value.
            if (!WallpaperUtils.isOnline(activity)) {

                showNoConnectionDialog();
            }

            else {

                if (WallpaperRepository.wallpapers == null) {
                    showFragment(new RetryFragment(),
                            "retry",
                            getString(R.string.retry));
                }
                else
                {
                    Fragment fragment = new WallpaperFragment();
                    Bundle bundle = new Bundle();
                    wallpapers = WallpaperRepository.wallpapers;
                    currentWallpaper = wallpapers.get(0);
                    bundle.putSerializable("WallpaperFrag_data", currentWallpaper.images);
                    fragment.setArguments(bundle);

                    showFragment(fragment,
                            "wallpaper",
                            getString(R.string.drawer_wallpaper));
                }
            }
        }

        else if ("ddt.ultra.icon.pack.VIEW_ICONS".equals(action)) {
            showFragment(new IconsFragment(),
                    "iconsfrag",
                    getString(R.string.drawer_icons));
        }

        else if ("ddt.ultra.icon.pack.REQUEST".equals(action)) {

            showFragment(new IconRequestFragment(),
                    "icon_request",
                    getString(R.string.drawer_request));
        }

        else if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            // Cursor from the suggestion's data URI; SUGGEST_COLUMN_ICON_1 holds the icon resource
            // id, read as an int.
            Cursor c = managedQuery(intent.getData(), null, null, null, null);

            // IconState.pending is set by the picker branch below, so a search made while picking
            // applies the icon through IconApplier instead of opening IconDialog.
            if (IconState.pending) {

                if (c != null) {
                    c.moveToFirst();

                    Integer iconResId = c.getInt(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1));

                    IconApplier.apply(this, iconResId);
                }
            }

            else {

                Integer iconResId = null;
                String searchTerm;

                // Any failure reading the cursor, including a null cursor or a missing column,
                // lands in the catch and shows the not-found snackbar. The dialog is dark when the
                // theme mode is not 0.
                try {
                    c.moveToFirst();
                    iconResId = c.getInt(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1));
                    searchTerm = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));

                    IconDialog iconDialog = IconDialog.newInstance(PrefUtil.getThemeMode(this) != 0, searchTerm, iconResId);
                    iconDialog.show(getFragmentManager(), "icon_dialog");
                }
                catch (Exception e) {
                    Snackbar.make(findViewById(android.R.id.content),
                            getString(R.string.icon_dialog_not_found),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        }

        // Reset on every intent; only the successful SET_WALLPAPER path below sets it back to
        // true.
        WallpaperState.ready = false;

        if (action != null && action.equalsIgnoreCase("android.intent.action.SET_WALLPAPER")) {
            if (!WallpaperUtils.isOnline(this)) {
                showNoConnectionDialog();
            }
            else {

                // LoadingFragment shows at once, and the repository is checked 3000 ms later. A
                // null list hides progressSpinner and shows RetryFragment; otherwise
                // WallpaperFragment gets the first entry's images.
                replaceFragment(new LoadingFragment(),
                        "loading",
                        "Loading");

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (WallpaperRepository.wallpapers == null) {
                            progressSpinner.setVisibility(View.INVISIBLE);
                            replaceFragment(new RetryFragment(),
                                    "retry",
                                    getString(R.string.retry));
                        }
                        else
                        {
                            WallpaperState.ready = true;
                            Fragment fragment = new WallpaperFragment();
                            Bundle bundle = new Bundle();
                            wallpapers = WallpaperRepository.wallpapers;
                            currentWallpaper = wallpapers.get(0);
                            bundle.putSerializable("WallpaperFrag_data", currentWallpaper.images);
                            fragment.setArguments(bundle);
                            replaceFragment(fragment,
                                    "wallpaper",
                                    getString(R.string.drawer_wallpaper));
                        }
                    }
                };
                mainHandler.postDelayed(runnable, 3000);
            }
        }

        // Picker-style actions, matched case-insensitively, open the icons page and set
        // IconState.pending, so a later search result is applied rather than shown in a dialog.
        if (action != null && (
                action.equalsIgnoreCase("android.intent.action.GET_CONTENT") ||
                        action.equalsIgnoreCase("android.intent.action.PICK") ||
                        action.equalsIgnoreCase("org.adw.launcher.icons.ACTION_PICK_ICON") ||
                        action.equalsIgnoreCase("com.novalauncher.THEME"))) {

            // With IconState.showLoading, the icons page and the pending flag follow a 3000 ms
            // loading screen; without it, both happen at once.
            if (IconState.showLoading) {

                replaceFragment(new LoadingFragment(),
                        "loading",
                        "Loading");

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        replaceFragment(new IconsFragment(), "iconsfrag",
                                getString(R.string.drawer_icons));
                        IconState.pending = true;
                    }
                };
                mainHandler.postDelayed(runnable, 3000);
            }
            else {
                replaceFragment(new IconsFragment(), "iconsfrag",
                        getString(R.string.drawer_icons));
                IconState.pending = true;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The home button enabled in onCreate calls drawer.b() and consumes the event.
            case android.R.id.home:
                drawer.b();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void showIconRequestDialog() {

        // show() commits the dialog fragment asynchronously, so getDialog() may still be null
        // here, and then the outside-touch setting is skipped.
        RequestDialog requestDialog = new RequestDialog();
        requestDialog.show(fragmentManager, "DIALOG_ICON");
        if(requestDialog.getDialog() != null) {
            requestDialog.getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public final void sendIconRequest(StringBuilder stringBuilder) {

        // Finds the dialog by the DIALOG_ICON tag used in showIconRequestDialog; if none is found,
        // dismissal is skipped.
        RequestDialog requestDialog = (RequestDialog) fragmentManager.findFragmentByTag("DIALOG_ICON");
        if (requestDialog != null)
            requestDialog.dialog.dismiss();

        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        // The attachment path is built from IconRequestFragment.folder and the device. For
        // example, Build.DEVICE "x" with release "8.0" gives x-8.0.zip in that folder, so the
        // archive must already exist under that name.
        final Uri uri = Uri.parse("file://" + IconRequestFragment.folder + "/" + Build.DEVICE + "-" + Build.VERSION.RELEASE + ".zip");
        final String[] recipients = {getString(R.string.app_email)};
        email.setType("application/zip");
        email.putExtra(Intent.EXTRA_STREAM, uri);
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, "Icon Request for " + getString(R.string.app_name));
        email.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With no mail app, the exception is logged and a snackbar explains it.
        try {
            startActivity(Intent.createChooser(email, "Send mail..."));
        }
        catch (ActivityNotFoundException exception) {
            Crashlytics.logException(exception);
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.system_no_email_client),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Finishes the MainActivity held in the static field, which is the one most recently created.
     */
    public static void finishActivity() {
        activity.finish();
    }

    /**
     * Keeps the MainActivity it was created with for its c_2.c role.
     */
    static final class DrawerCallback implements c_2.c {
        final MainActivity mainActivity;

        DrawerCallback(MainActivity activity) {
            this.mainActivity = activity;
        }
    }
}
