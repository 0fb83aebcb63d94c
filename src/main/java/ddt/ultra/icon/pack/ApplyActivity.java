/*
 * Shows a detail screen for one launcher, chosen by the name passed in the starting intent. That
 * name is looked up in parallel resource arrays to get the launcher's package, backdrop image,
 * accent colour and help texts. The colour tints the system bars and toolbar, and the texts become
 * five cards in a RecyclerView. The floating button applies the icon pack when the intent says the
 * launcher is installed, and otherwise opens its Play Store page (or, for one launcher, a dialog).
 * The `collapsed` flag is kept current by an app bar offset listener and is shared by the back and
 * up handlers, which expand the bar before finishing.
 */
package ddt.ultra.icon.pack;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.h;
import com.crashlytics.android.Crashlytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import ddt.ultra.icon.pack.fragment.adapters.CardAdapter;
import ddt.ultra.icon.pack.fragment.adapters.CardItem;
import ddt.ultra.icon.pack.util.AppUtils;
import ddt.ultra.icon.pack.util.PrefUtil;

import java.util.ArrayList;

public class ApplyActivity extends AppCompatActivity {

    /**
     * Set only when the name matches a title in the loop below; otherwise it stays null and ends
     * up in the store URL.
     */
    private String packageName;
    private String name;
    /**
     * Taken from the intent extra, defaulting to false. It decides what the button does, apart
     * from the install-status check that picks the button icon.
     */
    private Boolean installed;
    /**
     * Written by the app bar offset listener; true whenever the bar is scrolled away from fully
     * expanded.
     */
    Boolean collapsed;

    ImageView backdrop;
    RecyclerView recyclerView;
    FloatingActionButton fab;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;
    /**
     * Filled in onCreate, then copied into the adapter once the loop ends.
     */
    final ArrayList<CardItem> cards = new ArrayList<>();
    protected Handler handler = new Handler();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);

        Intent i = getIntent();
        // The name is the key that is matched against launcher_titles to find the index used for
        // every other array.
        name = i.getStringExtra("extra_name");
        installed = i.getBooleanExtra("extra_installed", false);

        backdrop = (ImageView) findViewById(R.id.backdrop);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Before Lollipop the window cannot colour the bars directly, so a translucent status bar
        // plus a tint manager stand in for it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);

        }

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 when fully expanded and negative as the bar scrolls up, so even
                // a partial collapse counts.
                collapsed = verticalOffset < 0;
            }
        });

        collapsingToolbar.setTitle(name);

        // These arrays are parallel: index i refers to the same launcher in each one, so they must
        // keep the same length and order as launcher_titles.
        final String[] items = getResources().getStringArray(R.array.launcher_titles);
        final String[] packages = getResources().getStringArray(R.array.launcher_packages);
        final TypedArray colors = getResources().obtainTypedArray(R.array.launcher_colors);
        final String[] about = getResources().getStringArray(R.array.launcher_about);
        final String[] help_icons = getResources().getStringArray(R.array.launcher_help_icons);
        final String[] help_wallpaper = getResources().getStringArray(R.array.launcher_help_wallpaper);
        final String[] help_folders = getResources().getStringArray(R.array.launcher_help_folders);
        final TypedArray icons = getResources().obtainTypedArray(R.array.launcher_icons);

        fab = (FloatingActionButton) findViewById(R.id.fab1);
        int color = 0;
        // Linear scan over titles. A match adds five cards, so a title listed twice would add ten.
        // With no match, cards stays empty, color stays 0 and packageName stays null.
        for (int i1 = 0; i1 < items.length; i1++) {
            if (name.equals(items[i1])) {

                this.packageName = packages[i1];
                // getResourceId returns -1 when the entry at this index is not a resource.
                backdrop.setImageResource(icons.getResourceId(i1, -1));
                color = colors.getColor(i1, 0);
                collapsingToolbar.setBackgroundColor(color);

                // Pre-Lollipop, a tint manager applies the colour. Lollipop and later drop the
                // translucent flag and set bar colours directly, which needs
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    SystemBarTintManager tintManager = new SystemBarTintManager(this);
                    tintManager.setStatusBarTintEnabled(true);
                    tintManager.setNavigationBarTintEnabled(true);
                    tintManager.setTintColor(color);

                } else {
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(color);
                    window.setNavigationBarColor(color);
                }

                // Gives the collapsed toolbar the same accent colour as the expanded one.
                collapsingToolbar.setContentScrimColor(color);

                // Launcher install state card
                CardItem item;
                // Compares the returned status text with the installed string; the result sets
                // both the button icon and the first card.
                if (AppUtils.getInstallStatus(this, packages[i1]).equals(getString(R.string.installed))) {
                    fab.setImageResource(R.drawable.app_ic_drawer_apply);
                    item = new CardItem(getResources().getString(R.string.launcher_installed), getResources().getString(R.string.launcher_installed_note));
                } else {
                    fab.setImageResource(R.drawable.app_fab_download);
                    item = new CardItem(getResources().getString(R.string.launcher_notinstalled), getResources().getString(R.string.launcher_notinstalled_note));
                }
                cards.add(item);

                // About card
                item = new CardItem(getString(R.string.launcher_card_title2), about[i1]);
                cards.add(item);

                // Help Card Icons
                item = new CardItem(getString(R.string.launcher_card_title3), help_icons[i1]);
                cards.add(item);

                // Help Card Wallpaper
                item = new CardItem(getString(R.string.launcher_card_title4), help_wallpaper[i1]);
                cards.add(item);

                // Help Card Folders
                item = new CardItem(getString(R.string.launcher_card_title5), help_folders[i1]);
                cards.add(item);
            }
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        final CardAdapter adapter = new CardAdapter(this);
        // Clearing first makes the adapter hold exactly the cards built above.
        adapter.items.clear();
        adapter.items.addAll(cards);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Both TypedArrays are released after their last read; the click listener below uses only
        // name and packageName.
        icons.recycle();
        colors.recycle();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the intent flag, not the status check above, to choose between applying and
                // downloading.
                if (installed) {
                    AppUtils.applyLauncher(ApplyActivity.this, name);
                } else {
                    // The launcher whose title equals launcher_cm12 gets a dialog instead of a
                    // store link. Theme mode 0 selects h.a; any other mode selects h.b.
                    if (name.equals(getString(R.string.launcher_cm12)))
                        new MaterialDialog.Builder(ApplyActivity.this)
                                .a(getString(R.string.launcher_na))
                                .b()
                                .e(PrefUtil.getThemeMode(ApplyActivity.this) == 0 ? h.a : h.b)
                                .c(R.string.okay)
                                .a(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public final void b(MaterialDialog materialDialog) {
                                        materialDialog.dismiss();
                                    }
                                })
                                .e().show();
                    else {
                        // Records a Download event tagged with the launcher name before leaving
                        // for the store.
                        AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.Target.APP).a(
                                new com.google.android.gms.analytics.HitBuilders.EventBuilder("Download", "launcher").a(name)
                                        .build()
                        );

                        // Builds the Play Store details URL from the package found in the loop.
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When collapsed, the bar is first animated open. The added listener finishes the activity
        // once the offset reaches 0. Otherwise it finishes straight away with the exit transition.
        if (collapsed) {
            appBar.setExpanded(true, true);
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (verticalOffset == 0) {
                        ActivityCompat.finishAfterTransition(ApplyActivity.this);
                    }
                }
            });
        } else {
            ActivityCompat.finishAfterTransition(ApplyActivity.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handle on click on icon back
            case android.R.id.home: {
                // The up button mirrors back when collapsed. When expanded it goes through
                // super.onBackPressed, and an IllegalStateException from that is logged to
                // Crashlytics before a plain finish.
                if (collapsed) {
                    appBar.setExpanded(true, true);
                    appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                        @Override
                        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                            if (verticalOffset == 0) {
                                ActivityCompat.finishAfterTransition(ApplyActivity.this);
                            }
                        }
                    });
                } else {
                    try {
                        super.onBackPressed();
                    } catch (IllegalStateException e) {
                        Crashlytics.logException(e);
                        finish();
                    }
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
