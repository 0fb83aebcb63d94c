/*
 * Robolectric test that launches the activity the manifest names as launcher, on a 360x640dp xhdpi
 * screen with native graphics, once WallpaperRepository.wallpapers has loaded. It prints the
 * action bar title, the content text and the next activity the main screen asked for. It then
 * draws the decor view into a bitmap saved as a PNG, opens the drawer and prints the text of each
 * row in the drawer panel.
 */
package ddt.ultra.icon.pack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app here (README): launches the manifest's launcher activity, prints what the main
 * screen shows and writes its screenshot to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Host.waitFor(() -> ddt.ultra.icon.pack.core.wallpaper.WallpaperRepository.wallpapers != null);
        // The cast assumes the launcher is MainActivity; any other launcher activity fails here
        // with ClassCastException.
        MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        idleFor(1);
        System.out.println("Screen: " + main.actionBar.getTitle());
        System.out.println("Page: " + ((TextView) main.findViewById(R.id.content)).getText());
        // getNextStartedActivity gives null when the screen started nothing, and this line would
        // then throw NullPointerException.
        System.out.println("Next activity asked for: " + shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        View root = main.getWindow().getDecorView();
        // The bitmap is sized from the decor view's laid-out size; a width or height of zero would
        // make createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        // In the drawer stub shown, b() calls openDrawer on the panel with animation off.
        main.drawer.b();
        idleFor(1);
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        // Walks the content frame to the DrawerLayout (child 0), then to the ScrollView panel
        // (child 1, added after the activity content), then to the LinearLayout of rows; d_2.h
        // builds exactly this nesting.
        ViewGroup entries = (ViewGroup) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).getChildAt(0);
        System.out.print("Drawer:");
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Divider items are plain Views and are skipped; the account header is also a
            // TextView, so if one was set its profile name prints first.
            if (entries.getChildAt(i) instanceof TextView) {
                System.out.print(" [" + ((TextView) entries.getChildAt(i)).getText() + "]");
            }
        }
        System.out.println();

    }
}
