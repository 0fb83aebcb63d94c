/*
 * Checks the icon request page against two apps that are installed in the package manager before
 * each test. Choosing one app and pressing the request button must start a chooser for a send
 * intent. That intent's text names the app and its component, and its zip holds an icon and an
 * appfilter entry only for the chosen app. Pressing the button with nothing chosen must start
 * nothing and show a prompt instead.
 */
package ddt.ultra.icon.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class IconRequestTest extends AppTest {
    /**
     * Registers an activity with a label and a MAIN/LAUNCHER filter, so the app looks launchable.
     * Its component is the package name plus ".Main", which is the form the mail text and
     * appfilter checks expect.
     */
    private static void install(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(component, launcher);
    }

    @Before
    public void installUnthemedApps() {
        install("com.example.weather", "Weather");
        install("com.example.notes", "Notes");
    }

    private static MainActivity openRequestPage() {
        MainActivity main = startMain();
        // The first activity startMain launches is the licence screen; popping it here means a
        // later getNextStartedActivity sees only what the request page starts.
        shadowOf(main).getNextStartedActivity(); // the licence screen
        tapDrawer(main, "Request");
        return main;
    }

    @Test
    public void chosenAppIsZippedAndMailed() throws Exception {
        MainActivity main = openRequestPage();
        // Both installed apps must be listed before one is chosen.
        assertNotNull(find(main.getWindow().getDecorView(), "Notes"));
        tap(main, "Weather");
        main.findViewById(R.id.fab_request).performClick();
        // A single idle may not be enough here, so the looper and other threads keep running until
        // an activity has been started or 10 s pass.
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        // The started activity is a chooser; the send intent itself sits in its EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Weather\ncom.example.weather/com.example.weather.Main"));
        // The attachment's URI path is opened as a local file.
        File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (ZipFile request = new ZipFile(zip)) {
            assertNotNull(request.getEntry("weather.png"));
            assertNull(request.getEntry("notes.png"));
            String appfilter = new String(request.getInputStream(request.getEntry("appfilter.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(appfilter.contains("ComponentInfo{com.example.weather/com.example.weather.Main}\" drawable=\"weather\""));
        }
    }

    @Test
    public void nothingChosenSendsNothing() {
        MainActivity main = openRequestPage();
        main.findViewById(R.id.fab_request).performClick();
        idleFor(1);
        // Null here means nothing at all was started, because the licence screen was already
        // popped.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(find(main.getWindow().getDecorView(), "Choose at least one app."));
    }
}
