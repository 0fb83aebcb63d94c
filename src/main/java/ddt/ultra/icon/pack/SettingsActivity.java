/*
 * Hosts PreferencesFragment under a toolbar, with fade transitions where supported and tinted
 * system bars on KitKat and older. The toolbar title doubles as page state: back pops the fragment
 * back stack and restores the settings title when the title shows the FAQ string, and otherwise
 * does the normal back. The up button finishes directly, whatever the title shows.
 */
package ddt.ultra.icon.pack;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import ddt.ultra.icon.pack.fragment.PreferencesFragment;
import ddt.ultra.icon.pack.util.TransitionUtils;

public class SettingsActivity extends AppCompatActivity {

    public Toolbar toolbar;
    private final String tag = "SettingsActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TransitionUtils.isTransitionSupported()) {
            Fade fadeTransition = new Fade(Fade.IN);
            getWindow().setEnterTransition(fadeTransition);
            Fade fadeOutTransition = new Fade(Fade.OUT);
            getWindow().setReturnTransition(fadeOutTransition);
            getWindow().setAllowReturnTransitionOverlap(true);
        }

        setContentView(R.layout.activity_settings);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show the back icon in the toolbar
        if (getSupportActionBar() != null) {
            // The action bar title is blanked here, and the visible title is then set on the
            // toolbar itself.
            getSupportActionBar().setTitle("   ");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle(R.string.drawer_settings);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);

        }

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new PreferencesFragment())
                    .commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handle on click on icon back
            case android.R.id.home: {
                // Finishing here skips onBackPressed, so up leaves settings even while the FAQ
                // page is shown.
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The title is compared with the FAQ string ignoring case; that match is the only check of
        // which page is showing.
        if (toolbar.getTitle().toString().equalsIgnoreCase(getString(R.string.drawer_faq))) {
            getFragmentManager().popBackStack();
            toolbar.setTitle(R.string.drawer_settings);
        } else {
            super.onBackPressed();
        }
    }
}
