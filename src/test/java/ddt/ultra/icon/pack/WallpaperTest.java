/*
 * Robolectric tests of the wallpaper flow: the grid opened from the drawer, the full-screen
 * viewer's save and apply buttons, the storage permission result, the retry page when the manifest
 * is missing, the offline dialog, the system set-wallpaper intent and the Muzei next-artwork
 * command. The tests drive screens through AppTest helpers and use Host.waitFor to wait for
 * conditions before asserting. Several tests read or reset static fields of WallpaperRepository
 * and WallpaperState.
 */
package ddt.ultra.icon.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.GridView;

import com.google.android.apps.muzei.api.Artwork;
import com.google.android.apps.muzei.api.MuzeiArtSource;
import com.nostra13.universalimageloader.core.ImageLoader;

import ddt.ultra.icon.pack.core.wallpaper.WallpaperRepository;
import ddt.ultra.icon.pack.core.wallpaper.WallpaperState;
import ddt.ultra.icon.pack.core.wallpaper.crop.CropImageActivity;
import ddt.ultra.icon.pack.muzei.ArtSource;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WallpaperTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds the fragment tagged "wallpaper" and casts its root view to GridView; if that fragment
     * is not attached yet, this throws NullPointerException.
     */
    private static GridView grid(MainActivity main) {
        return (GridView) main.getFragmentManager().findFragmentByTag("wallpaper").getView();
    }

    /**
     * Unlike startFirstWallpaper, this waits until sourceBitmap is set, so callers can save or
     * apply a loaded image.
     */
    private WallpaperFullActivity openFirstWallpaper() {
        WallpaperFullActivity full = startFirstWallpaper();
        Host.waitFor(() -> full.sourceBitmap != null);
        return full;
    }

    private WallpaperFullActivity startFirstWallpaper() {
        MainActivity main = startMain();
        // Taking the licence intent off the queue makes the next getNextStartedActivity call
        // return the viewer that the grid click starts.
        shadowOf(main).getNextStartedActivity(); // the licence screen
        tapDrawer(main, "Wallpapers");
        assertEquals(3, grid(main).getCount());
        // Clicking position 0 with id 0 on the first child fires the grid's item listener the way
        // a tap would.
        grid(main).performItemClick(grid(main).getChildAt(0), 0, 0);
        return Robolectric.buildActivity(WallpaperFullActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void oneWallpaperFromTheGridIsSavedAndApplied() {
        // With the permission granted up front, the save click does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallpaperFullActivity full = openFirstWallpaper();
        full.findViewById(R.id.fab_save).performClick();
        // A length above zero shows that bytes were written, and not just that the file was
        // created.
        Host.waitFor(() -> new File(Environment.getExternalStorageDirectory(), "IconPack/Theme/Wallpapers/Aurora.png").length() > 0);

        full.findViewById(R.id.fab_apply).performClick();
        // Apply finishes the viewer and starts CropImageActivity, which is checked next.
        Host.waitFor(full::isFinishing);
        Intent cropRequest = shadowOf(full).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        // Done is clicked repeatedly until the crop activity finishes, because clicks made before
        // the frame is up have no effect. After that, the shadow WallpaperManager must hold a
        // system bitmap.
        Host.waitFor(() -> { // Done counts once the crop frame is up
            crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return crop.isFinishing();
        });
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void applyBeforeTheWallpaperHasLoadedShowsTheError() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the loader paused, sourceBitmap stays null, so apply has nothing to write: the
        // error must show and the viewer must stay open.
        ImageLoader.getInstance().pause(); // the wallpaper stays downloading
        WallpaperFullActivity full = startFirstWallpaper();
        full.findViewById(R.id.fab_apply).performClick();
        Host.waitFor(() -> find(full.getWindow().getDecorView(), "The wallpaper could not be written.") != null);
        assertFalse(full.isFinishing());
    }

    @Test
    public void savingAWallpaperMissingFromTheDiskCacheDownloadsItInTheBackground() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallpaperFullActivity full = openFirstWallpaper();
        // Clearing the disk cache after the image is shown forces save to fetch it again.
        ImageLoader.getInstance().clearDiskCache();
        // performClick has to return before countDown can run, and the finally block resets
        // Host.hold to null for later tests.
        Host.hold = new CountDownLatch(1);
        try {
            full.findViewById(R.id.fab_save).performClick(); // the main thread is not kept waiting
            Host.hold.countDown();
        } finally {
            Host.hold = null;
        }
        File saved = new File(Environment.getExternalStorageDirectory(), "IconPack/Theme/Wallpapers/Aurora.png");
        // The expected toast text is the saved-string resource followed directly by the file path.
        Host.waitFor(() -> saved.length() > 0 && find(full.getWindow().getDecorView(), app.getString(R.string.wallpaper_toast_saved) + saved) != null);
    }

    @Test
    public void deniedStoragePermissionShowsTheSnackbar() {
        WallpaperFullActivity full = openFirstWallpaper();
        full.findViewById(R.id.fab_save).performClick();
        // Request code 2 and a denied result are passed in by hand, standing for the system's
        // answer to the request made by the save click without a grant.
        full.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNotNull(find(full.getWindow().getDecorView(), "Storage permission denied."));
    }

    @Test
    public void withoutTheManifestTheRetryPageLoadsItAgain() {
        MainActivity main = startMain();
        // Clearing the static list makes the Wallpapers entry open the retry fragment instead of
        // the grid.
        WallpaperRepository.wallpapers = null;
        tapDrawer(main, "Wallpapers");
        tap(main.getFragmentManager().findFragmentByTag("retry").getView(), "Retry");
        Host.waitFor(() -> main.getFragmentManager().findFragmentByTag("wallpaper") != null);
        idleFor(1);
        // The title and a three-item grid show that the retry loaded the manifest again.
        assertEquals("Wallpapers", main.actionBar.getTitle().toString());
        assertEquals(3, grid(main).getCount());
    }

    @Test
    public void offlineShowsTheNoConnectionDialog() {
        MainActivity main = startMain();
        // A null active network is treated as offline; the title staying "Home" shows that the
        // drawer tap did not navigate.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapDrawer(main, "Wallpapers");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Home", main.actionBar.getTitle().toString());
    }

    @Test
    public void systemWallpaperPickerOpensTheGridAfterLoading() {
        Host.waitFor(() -> WallpaperRepository.wallpapers != null);
        // This first checks that ACTION_SET_WALLPAPER shows the "Loading" title. After idleFor(4),
        // WallpaperState.ready must be set and the grid must hold three items.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();
        idle();
        assertEquals("Loading", main.actionBar.getTitle().toString());
        idleFor(4);
        assertTrue(WallpaperState.ready);
        assertEquals(3, grid(main).getCount());
    }

    @Test
    public void muzeiNextArtworkPublishesAnotherManifestWallpaper() {
        Host.waitFor(() -> WallpaperRepository.wallpaperItems != null);
        Intent next = new Intent(MuzeiArtSource.ACTION_HANDLE_COMMAND)
                .putExtra(MuzeiArtSource.EXTRA_COMMAND_ID, MuzeiArtSource.BUILTIN_COMMAND_ID_NEXT_ARTWORK);
        // The stub MuzeiArtSource runs onUpdate synchronously inside startCommand, so current() is
        // already set when this returns.
        Robolectric.buildService(ArtSource.class, next).create().startCommand(0, 1);
        Artwork first = MuzeiArtSource.current();
        // The image URI must point at the local server on port 8765 and be either aurora or ocean.
        // The second command must then publish a different URI.
        assertTrue(first.getImageUri().matches("http://localhost:8765/(aurora|ocean).png"));
        Robolectric.buildService(ArtSource.class, next).create().startCommand(0, 2);
        assertNotEquals(first.getImageUri(), MuzeiArtSource.current().getImageUri());
    }
}
