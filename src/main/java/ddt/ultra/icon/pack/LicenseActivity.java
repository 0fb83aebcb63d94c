package ddt.ultra.icon.pack;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.transition.Fade;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.h;

import ddt.ultra.icon.pack.licensing.DeviceObfuscator;
import ddt.ultra.icon.pack.licensing.LicenseCallback;
import ddt.ultra.icon.pack.licensing.LicenseChecker;
import ddt.ultra.icon.pack.licensing.LicensePolicy;
import ddt.ultra.icon.pack.util.BillingPrefs;
import ddt.ultra.icon.pack.util.PrefUtil;
import ddt.ultra.icon.pack.util.TransitionUtils;

public class LicenseActivity extends Activity implements LicenseCallback {

    // Salt for the license response obfuscator; replace with your own random bytes
    private static final byte[] salt = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Kept so onDestroy can release it; a retry replaces it with a new checker.
     */
    private LicenseChecker licenseChecker;
    int style;

    ImageView img_logo;
    ViewGroup container;
    Button btn_connect;
    Button btn_skip;
    TextView title;
    TextView content;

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

        // On KitKat and later, immersive flags hide both the status and navigation bars. Older
        // versions fall back to FLAG_FULLSCREEN, which hides only the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_license);

        img_logo = (ImageView) findViewById(R.id.img_logo);
        container = (ViewGroup) findViewById(R.id.container);
        btn_connect = (Button) findViewById(R.id.btn_connect);
        btn_skip = (Button) findViewById(R.id.btn_skip);
        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);

        style = PrefUtil.getThemeMode(LicenseActivity.this) == 0 ? h.a : h.b;

        Boolean isLicensed = BillingPrefs.isLicensed(this);

        // Decision table: with license=1 and not yet licensed, the check runs. Otherwise splash=1
        // finishes after a delay, and any other splash value finishes at once. For example,
        // license=1, licensed, splash=0 closes immediately.
        if ((getResources().getInteger(R.integer.license)) == 1) {
           if (!isLicensed) {
               checkLicense();
           } else if ((getResources().getInteger(R.integer.splash)) == 1){
               finishAfterDelay();
            } else {
               finish();
           }
        } else if ((getResources().getInteger(R.integer.splash)) == 1){
            finishAfterDelay();
        } else {
            finish();
        }
    }

    /**
     * The Handler is created on the main thread, so finish runs there after 3000 ms.
     */
    private void finishAfterDelay() {
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 3000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a UI/Open event labelled license each time the screen starts.
        AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.Target.APP).a(
                new com.google.android.gms.analytics.HitBuilders.EventBuilder("UI", "Open")
                        .a("license")
                        .build()
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The checker exists only if checkLicense ran, so the null check covers the splash-only
        // paths.
        if (licenseChecker != null)
            licenseChecker.onDestroy();
    }

    private void checkLicense() {
        final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Construct the LicenseChecker with a Policy.
        licenseChecker = new LicenseChecker(
                this, new LicensePolicy(this,
                new DeviceObfuscator(salt, getPackageName(), androidId)),

                "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        );

        // The result is delivered later through one of the three callbacks below.
        licenseChecker.checkAccess(this);
    }

    @Override
    public final void onLicenseAllowed(int reason) {
        Integer.toString(reason);

        // A result may arrive after the activity has begun finishing; it is then ignored.
        if (!isFinishing()) {
            // Storing the flag makes later launches take the already-licensed branch in onCreate.
            BillingPrefs.setLicensed(this, true);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("LICENSED", 1);
            // CLEAR_TOP closes any activities above an existing MainActivity instead of stacking a
            // new one on them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onLicenseDenied(int reason) {
        Integer.toString(reason);

        if (!isFinishing()) {
            // A reason of 291 shows the retry variant; any other reason shows the buy variant.
            // onLicenseError routes the same way.
            showResult(reason == 291);
        }
    }

    @Override
    public final void onLicenseError(int reason) {
        Integer.toString(reason);

        if (!isFinishing()) {
            showResult(reason == 291);
        }
    }

    private void showResult(final boolean retry) {

        // Animate in the views
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       // The logo slides 550 px upward after 300 ms, decelerating over one second.
                       ViewCompat.animate(img_logo)
                                .translationY(-550.0F)
                                .setStartDelay(300L)
                                .setDuration(1000L)
                                .setInterpolator(new DecelerateInterpolator(1.2f))
                                .start();

                        // Children are staggered by index: child i starts at 500 + i*300 ms, so
                        // the third child (i=2) starts at 1100 ms. Non-button views move down 50
                        // px and fade to full opacity. Buttons scale to full size in 500 ms.
                        for (int i = 0; i < container.getChildCount(); i++) {
                            final View view = container.getChildAt(i);
                            ViewPropertyAnimatorCompat animation;
                            if (!(view instanceof Button)) {
                                animation = ViewCompat.animate(view)
                                    .translationY(50.0F)
                                    .alpha(1.0f)
                                    .setStartDelay(500 + (i * 300))
                                    .setDuration(1000L);
                            } else {
                                animation = ViewCompat.animate(view)
                                    .scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setStartDelay(500 + (i * 300))
                                    .setDuration(500L);
                            }
                            animation.setInterpolator(new DecelerateInterpolator())
                                    .start();

                            // The retry flag picks both the body text and the label of the main
                            // button.
                            int contentStringId = retry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body;
                            int buttonStringId = retry ? R.string.retry : R.string.buy;
                            content.setText(contentStringId);
                            btn_connect.setText(buttonStringId);
                        }
                    }
                });
            }
        }.start();

        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs a fresh check with a new checker. Otherwise the button acts as buy
                // and animates out toward the store.
                if (retry) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkLicense();
                        }
                    });
                } else {
                    animateOut(false);
                }
            }
        });

        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut(true);
            }
        });
    }

    /**
     * Reverses the entrance with the same stagger: the logo fades and each child fades or shrinks.
     * When a child's animation ends, after a further 500 ms it either closes MainActivity (through
     * its static method) and this activity, or opens the market page for this package and
     * finishes.
     */
    private void animateOut(final boolean skip) {
        final Activity activity = this;
        ViewCompat.animate(img_logo)
                .alpha(0.0F)
                .setStartDelay(300L)
                .setDuration(1000L)
                .start();
        for (int i = 0; i < container.getChildCount(); i++) {
            final View view = container.getChildAt(i);
            ViewPropertyAnimatorCompat animation;
            if (!(view instanceof Button))
                animation = ViewCompat.animate(view)
                        .alpha(0.0F)
                        .setStartDelay(500 + (i * 300))
                        .setDuration(1000L);
            else
                animation = ViewCompat.animate(view)
                        .scaleX(0.0F)
                        .scaleY(0.0F)
                        .setStartDelay(500 + (i * 300))
                        .setDuration(500L);
            animation.setInterpolator(new DecelerateInterpolator())
                    .start();
            animation.setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                }

                @Override
                public void onAnimationEnd(View view) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (skip) {
                                MainActivity.finishActivity();
                                activity.finish();
                            } else {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                                startActivity(marketIntent);
                                activity.finish();
                            }
                        }
                    }, 500);
                }

                @Override
                public void onAnimationCancel(View view) {
                }
            });
        }
    }
}
