/*
 * Sets up app-wide state when the process starts: it picks the night-mode setting, starts
 * Crashlytics and analytics, requests the wallpaper manifest, sends a next-artwork command to the
 * Muzei art source, configures the Universal Image Loader singleton and starts the icon load task.
 * The static appContext assigned at the start of onCreate is read by every static helper, so they
 * depend on onCreate having run. The helpers measure or delete the internal cache dir, an external
 * cache folder and an external wallpaper folder, the last two built from three string resources
 * joined with slashes. The deleting helpers log exceptions to Crashlytics instead of throwing
 * them.
 */
package ddt.ultra.icon.pack;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.f;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import ddt.ultra.icon.pack.core.icon.IconDatabaseHelper;
import ddt.ultra.icon.pack.core.icon.IconLoadTask;
import ddt.ultra.icon.pack.core.icon.IconRegistry;
import ddt.ultra.icon.pack.core.wallpaper.WallpaperParser;
import ddt.ultra.icon.pack.core.wallpaper.WallpaperRepository;
import ddt.ultra.icon.pack.fragment.adapters.WallpaperItem;
import ddt.ultra.icon.pack.muzei.ArtSource;
import ddt.ultra.icon.pack.util.PrefUtil;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

import apiwrapper.ApiWrapper;

public class ThemeApp extends Application {
    /**
     * Process-wide application context, assigned in onCreate and read by the static helpers below.
     */
    private static Context appContext;
    /**
     * Shared singleton; onCreate initialises it at most once, guarded by isInited().
     */
    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    private final String TAG = ThemeApp.class.getSimpleName();
    /**
     * Root of the image loader's unlimited disk cache.
     */
    private File cacheDir;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before loadWallpaperManifest and the other static helpers run, since
        // they read appContext.
        appContext = getApplicationContext();

        // Apply night mode preference
        if (getResources().getInteger(R.integer.themetype) == 0) {
            // The themetype resource decides first: 0 forces day and 1 forces night. Any other
            // value defers to the saved preference with the same 0/1 meaning, and any other saved
            // value gives MODE_NIGHT_AUTO. Example: themetype 2 with saved mode 1 gives
            // MODE_NIGHT_YES.
            setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (getResources().getInteger(R.integer.themetype) == 1) {
            setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (PrefUtil.getThemeMode(this) == 0) {
            setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (PrefUtil.getThemeMode(this) == 1) {
            setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            setNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
        }

        // Started before loadWallpaperManifest, whose error callback reports through
        // Crashlytics.logException.
        Fabric.with(this, new Crashlytics());

        // Relative path main/theme/cache, the same three-part layout that getCacheSize and
        // clearCache rebuild under external storage.
        String cachePath = appContext.getResources().getString(R.string.main_external_storage_folder) + "/" +
                appContext.getResources().getString(R.string.theme_external_storage_folder) + "/" +
                appContext.getResources().getString(R.string.cache_external_storage_folder);

        // External cache folder if it is usable, otherwise the internal cache dir
        this.cacheDir = StorageUtils.getOwnCacheDirectory(appContext, cachePath);

        AnalyticsHelper.init(this);

        loadWallpaperManifest();

        // Ask the Muzei art source for its next artwork
        Intent initIntent = new Intent(this, ArtSource.class);
        initIntent.setAction(ArtSource.ACTION_HANDLE_COMMAND);
        initIntent.putExtra(ArtSource.EXTRA_COMMAND_ID, ArtSource.BUILTIN_COMMAND_ID_NEXT_ARTWORK);
        startService(initIntent);

        // Skipped when the singleton is already initialised, so it is configured only once per
        // process.
        if (!imageLoader.isInited()) {
            DisplayImageOptions.Builder defaultOptionsBuilder = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .showImageForEmptyUri(R.drawable.app_ic_wallpaper_placeholder)
                    .showImageOnLoading(R.drawable.app_ic_wallpaper_placeholder)
                    .showImageOnFail(R.drawable.app_ic_wallpaper_placeholder);

            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(appContext);
            // Three worker threads at priority 3; the FIFO order set below means requests are
            // served in the order they were queued.
            config.threadPoolSize(3);
            config.threadPriority(3);
            // No size limit on the disk cache; each file is named by the MD5 hash of its image
            // URI.
            config.diskCache(new UnlimitedDiskCache(this.cacheDir));
            config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            config.tasksProcessingOrder(QueueProcessingType.FIFO);
            config.writeDebugLogs();

            DisplayImageOptions defaultOptions = defaultOptionsBuilder.build();
            config.defaultDisplayImageOptions(defaultOptions);
            // The default options show the same placeholder for an empty URI, while loading and on
            // failure.
            ImageLoader.getInstance().init(config.build());
        }


        // The task is kept in IconRegistry's static field, and its context is set before execute()
        // so it is available when the task runs.
        IconRegistry.loadTask = new IconLoadTask();
        IconRegistry.loadTask.context = appContext;
        IconRegistry.loadTask.execute();
    }

    public static void setNightMode(int themeMode) {
        AppCompatDelegate.setDefaultNightMode(themeMode);
    }

    /**
     * Requests the xxhdpi manifest URL from resources; a successful parse replaces both static
     * lists in WallpaperRepository.
     */
    public static void loadWallpaperManifest() {
        String url = appContext.getResources().getString(R.string.config_wallpaper_manifest_url_xxhdpi);
        final AsyncHttpClient client = new AsyncHttpClient();

        client.get(url, new f() {
            @Override
            public final void a(int statusCode) {
            }

            @Override
            public final void a(Throwable throwable) {
                // On this overload only the exception is logged, and the repository lists keep
                // their previous contents.
                Crashlytics.logException(throwable);
            }

            @Override
            public final void a(org.json.JSONObject response) {
                // Fill the wallpaper lists from the downloaded manifest
                WallpaperParser parser = new WallpaperParser();
                // A new item list is created on every parse, so entries from an earlier manifest
                // never remain.
                WallpaperRepository.wallpapers = parser.parse(response);
                WallpaperRepository.wallpaperItems = new ArrayList<>();

                for (int j = 0; j < WallpaperRepository.wallpapers.size(); j++) {
                    // Each item pairs a wallpaper's name with the URL of its first image, so three
                    // parsed wallpapers yield three items in the same order.
                    WallpaperItem imageWallpaper = new WallpaperItem(WallpaperRepository.wallpapers.get(j).name,
                            WallpaperRepository.wallpapers.get(j).images.get(0).url);
                    WallpaperRepository.wallpaperItems.add(imageWallpaper);
                }
            }
        });
    }

    /**
     * Asks the helper singleton for a readable database on each call.
     */
    public static SQLiteDatabase getDatabase() {
        return IconDatabaseHelper.getInstance(appContext).getReadableDatabase();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Sums the top-level entries of the external wallpaper folder as measured by
     * ApiWrapper.sizeOf; if the folder is missing, listFiles returns null and the result is 0.
     */
    public static long getWallpaperFolderSize() {
        long size = 0;
        File dir = new File(Environment.getExternalStorageDirectory(), appContext.getResources().getString(R.string.main_external_storage_folder) + "/" +
                appContext.getResources().getString(R.string.theme_external_storage_folder) + "/" +
                appContext.getResources().getString(R.string.wallpaper_external_storage_folder));

        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += ApiWrapper.sizeOf(file);
            }
        }
        return size;
    }

    /**
     * Removes the wallpaper folder together with its contents; if the path is not a directory,
     * nothing is deleted.
     */
    public static void clearWallpaperCache() {
        try {
            File wallpaperCacheDir = new File(Environment.getExternalStorageDirectory(), appContext.getResources().getString(R.string.main_external_storage_folder) + "/" +
                    appContext.getResources().getString(R.string.theme_external_storage_folder) + "/" +
                    appContext.getResources().getString(R.string.wallpaper_external_storage_folder));

            if (wallpaperCacheDir.isDirectory()) {
                deleteRecursive(wallpaperCacheDir);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Deletes the internal cache dir and the external cache folder, then clears the image loader's
     * memory and disk caches. That last step runs even when a deletion threw, because it sits
     * outside the try block.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();

            if (dir != null && dir.isDirectory()) {
                deleteRecursive(dir);
            }

            File externalCacheDir = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.main_external_storage_folder) + "/" +
                    context.getResources().getString(R.string.theme_external_storage_folder) + "/" +
                    context.getResources().getString(R.string.cache_external_storage_folder));

            if (externalCacheDir.isDirectory()) {
                deleteRecursive(externalCacheDir);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        }
    }

    /**
     * Depth-first: children are deleted before their parent because File.delete fails on a
     * non-empty directory. The first child that cannot be deleted makes it return false, leaving
     * the remaining entries in place. For a plain file it simply returns that file's delete
     * result.
     */
    private static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteRecursive(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Adds the sizes of the internal cache dir's entries to those of the external cache folder's
     * entries; a missing external folder adds 0.
     */
    public static long getCacheSize() {
        long cacheSize = 0;
        File cacheDir = appContext.getCacheDir();

        File[] files = cacheDir.listFiles();

        for (File file : files) {
            cacheSize += ApiWrapper.sizeOf(file);
        }

        File externalCacheDir = new File(Environment.getExternalStorageDirectory(), appContext.getResources().getString(R.string.main_external_storage_folder) + "/" +
                appContext.getResources().getString(R.string.theme_external_storage_folder) + "/" +
                appContext.getResources().getString(R.string.cache_external_storage_folder));

        File[] filesExternal = externalCacheDir.listFiles();
        if (filesExternal != null) {
            for (File file : filesExternal) {
                cacheSize += ApiWrapper.sizeOf(file);
            }
        }

        return cacheSize;
    }
}
