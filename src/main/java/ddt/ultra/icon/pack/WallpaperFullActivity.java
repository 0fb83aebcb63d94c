/*
 * Shows one wallpaper full screen and lets the user apply it through a crop screen or save it to
 * external storage. The image comes through the shared image loader; its listener runs a download
 * progress dialog on a cache miss, tints the three action buttons from a palette swatch, and picks
 * a target size from screen size and density, leaving the result in scaledBitmap. On Android M and
 * later, both apply and save first check write-storage permission, and request codes 3 (apply) and
 * 2 (save) route the permission result back to the matching action. Apply writes scaledBitmap as a
 * PNG on a background task, stores the target size in CropSize and starts the crop activity. Save
 * copies the originally downloaded bytes off the main thread.
 */
package ddt.ultra.icon.pack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.h;
import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.soundcloud.android.crop.Crop;

import ddt.ultra.icon.pack.core.wallpaper.CropSize;
import ddt.ultra.icon.pack.core.wallpaper.WallpaperCrop;
import ddt.ultra.icon.pack.core.wallpaper.WallpaperData;
import ddt.ultra.icon.pack.core.wallpaper.WallpaperUtils;
import ddt.ultra.icon.pack.core.wallpaper.crop.CropImageActivity;
import ddt.ultra.icon.pack.core.wallpaper.crop.CropIntentBuilder;
import ddt.ultra.icon.pack.util.DimenUtil;
import ddt.ultra.icon.pack.util.PrefUtil;
import ddt.ultra.icon.pack.util.ThemeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Holds the loading, sizing, applying and saving state in fields shared by the listeners, the
 * background task and saveWallpaper, so the listeners must fill scaledBitmap and the target size
 * before apply can write anything.
 */
public class WallpaperFullActivity extends AppCompatActivity {

    /**
     * Read from the intent in onCreate; its url drives loading and the disk cache lookup, and its
     * name becomes the base of the file names in saveDir.
     */
    private WallpaperData wallpaperData;
    FloatingActionMenu fabMenu;
    public PhotoView wallpaperImage;
    /**
     * Created only in onLoadingStarted when the image is not already in the disk cache, so the
     * other callbacks touch it only while downloading is true.
     */
    MaterialDialog progressDialog;
    /**
     * Both stay null until onLoadingComplete runs; doInBackground checks scaledBitmap for null so
     * that pressing apply during a download writes nothing.
     */
    Bitmap scaledBitmap, sourceBitmap;
    /**
     * Set together with scaledBitmap in onLoadingComplete and copied into CropSize once the PNG
     * has been written.
     */
    int targetHeight;
    int targetWidth;
    private File saveDir;
    /**
     * True only between a cache-miss onLoadingStarted and the following completion or failure, so
     * it gates every use of progressDialog.
     */
    Boolean downloading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joins the external storage root with three folder names from string resources, e.g.
        // root/A/B/C. It is built before any button can be clicked, so both apply and save can
        // rely on it.
        saveDir = new File(Environment.getExternalStorageDirectory(), super.getResources().getString(R.string.main_external_storage_folder) + "/" + super.getResources().getString(R.string.theme_external_storage_folder) + "/" + super.getResources().getString(R.string.wallpaper_external_storage_folder));
        setContentView(R.layout.activity_wallpaper_full);

        // Kept as a field so onConfigurationChanged can adjust its bottom margin later.
        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_main);
        final FloatingActionButton applyFab = (FloatingActionButton) findViewById(R.id.fab_apply);
        applyFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Android M, storage permission is granted at install, so the task starts
                // straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(WallpaperFullActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When a rationale is due, an indefinite snackbar explains why; its action
                        // re-requests the permission with the apply request code.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(WallpaperFullActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_storage_permission_msg), Snackbar.LENGTH_INDEFINITE)
                                    .setActionTextColor(getResources().getColor(R.color.white))
                                    .setAction(getString(R.string.snackbar_allow_button), new ApplyPermissionRequest(WallpaperFullActivity.this)).show();
                        } else {
                            // Request code 3 sends a grant in onRequestPermissionsResult back to
                            // starting ApplyWallpaperTask.
                            ActivityCompat.requestPermissions(WallpaperFullActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        }
                    } else {
                        new ApplyWallpaperTask().execute();
                    }
                } else {
                    new ApplyWallpaperTask().execute();
                }
            }
        });

        // Mirrors the apply button but calls saveWallpaper and uses request code 2.
        final FloatingActionButton saveFab = (FloatingActionButton) findViewById(R.id.fab_save);
        saveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(WallpaperFullActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(WallpaperFullActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_storage_permission_msg), Snackbar.LENGTH_INDEFINITE)
                                    .setActionTextColor(getResources().getColor(R.color.white))
                                    .setAction(getString(R.string.snackbar_allow_button), new SavePermissionRequest(WallpaperFullActivity.this)).show();
                        } else {
                            // Request code 2 sends a grant in onRequestPermissionsResult back to
                            // saveWallpaper.
                            ActivityCompat.requestPermissions(WallpaperFullActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        saveWallpaper();
                    }
                } else {
                    saveWallpaper();
                }
            }
        });

        final FloatingActionButton backFab = (FloatingActionButton) findViewById(R.id.fab_back);
        backFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WallpaperFullActivity.this.finish();
            }
        });

        wallpaperImage = (PhotoView) findViewById(R.id.wp_image);
        // Fills the view edge to edge, trimming overflow, before any image arrives.
        wallpaperImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The key must match the extra the launching screen puts on the intent.
        wallpaperData = (WallpaperData) getIntent().getSerializableExtra("wallpaper_activity_data");
        assert wallpaperData != null;

        // With no connection nothing is loaded; the dialog's button sends an analytics event, then
        // dismisses the dialog and closes this screen.
        if (!WallpaperUtils.isOnline(this)) {
            new MaterialDialog.Builder(this)
                    .a(getString(R.string.noconnection))
                    .b(getString(R.string.noconnection_msg))
                    .b(R.string.okay)
                    .a(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void a(MaterialDialog dialog) {
                            AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.Target.APP)
                                    .a(new HitBuilders.EventBuilder("Event", "open").a("No Connection").build());
                            dialog.dismiss();
                            WallpaperFullActivity.this.finish();
                        }
                    })
                    .e(getDialogTheme())
                    .e()
                    .show();
        } else {
            // Passing null display options makes the loader fall back to its configured defaults.
            final ImageLoader imageLoader = ImageLoader.getInstance();

            imageLoader.displayImage(
                    wallpaperData.url,
                    new ImageViewAware(wallpaperImage),
                    null,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Only a download created the dialog, so a cached image skips the
                            // dismiss.
                            if (downloading) {
                                progressDialog.dismiss();
                                downloading = false;
                            }

                            // Palette work runs asynchronously; the vibrant swatch is preferred,
                            // the dominant one is the fallback, and with neither the buttons keep
                            // their layout colours.
                            Palette.from(loadedImage).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    Palette.Swatch swatch = palette.getVibrantSwatch();
                                    if (swatch == null) swatch = palette.getDominantSwatch();

                                    if (swatch != null) {
                                        applyFab.setColorNormal(swatch.getRgb());
                                        backFab.setColorNormal(swatch.getRgb());
                                        saveFab.setColorNormal(swatch.getRgb());
                                    }
                                }
                            });

                            //noinspection ResourceType
                            int MAX_WIDTH = getResources().getInteger(R.integer.wall_max_width);
                            //noinspection ResourceType
                            int MAX_HEIGHT = getResources().getInteger(R.integer.wall_max_height);
                            //noinspection ResourceType
                            int TARGET_WIDTH_LARGE = getResources().getInteger(R.integer.wall_large_width);
                            //noinspection ResourceType
                            int TARGET_HEIGHT_LARGE = getResources().getInteger(R.integer.wall_large_height);
                            //noinspection ResourceType
                            int TARGET_WIDTH_MEDIUM = getResources().getInteger(R.integer.wall_medium_width);
                            //noinspection ResourceType
                            int TARGET_HEIGHT_MEDIUM = getResources().getInteger(R.integer.wall_medium_height);
                            //noinspection ResourceType
                            int TARGET_WIDTH_SMALL = getResources().getInteger(R.integer.wall_small_width);
                            //noinspection ResourceType
                            int TARGET_HEIGHT_SMALL = getResources().getInteger(R.integer.wall_small_height);

                            // The full decoded image; the branches below either resize it or reuse
                            // it unchanged as scaledBitmap.
                            sourceBitmap = loadedImage;

                            // The first branch whose screen-size and density strings match wins.
                            // For example, a "normal" screen at "xhdpi" takes the MEDIUM width and
                            // height and a resized bitmap. Any combination not listed falls
                            // through to the last branch.
                            if (ThemeUtil.getScreenSize(WallpaperFullActivity.this).equalsIgnoreCase("small") && (ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("hdpi") || ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("mdpi"))) {
                                targetHeight = TARGET_HEIGHT_SMALL;
                                targetWidth = TARGET_WIDTH_SMALL;
                                scaledBitmap = resizeBitmap(sourceBitmap, TARGET_WIDTH_SMALL, TARGET_HEIGHT_SMALL);
                            } else if (ThemeUtil.getScreenSize(WallpaperFullActivity.this).equalsIgnoreCase("normal") && (ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("hdpi") || ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("mdpi"))) {
                                targetHeight = TARGET_HEIGHT_SMALL;
                                targetWidth = TARGET_WIDTH_SMALL;
                                scaledBitmap = resizeBitmap(sourceBitmap, TARGET_WIDTH_SMALL, TARGET_HEIGHT_SMALL);
                            } else if (ThemeUtil.getScreenSize(WallpaperFullActivity.this).equalsIgnoreCase("normal") && (ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("xhdpi"))) {
                                targetHeight = TARGET_HEIGHT_MEDIUM;
                                targetWidth = TARGET_WIDTH_MEDIUM;
                                scaledBitmap = resizeBitmap(sourceBitmap, TARGET_WIDTH_MEDIUM, TARGET_HEIGHT_MEDIUM);
                            } else if (ThemeUtil.getScreenSize(WallpaperFullActivity.this).equalsIgnoreCase("normal") && (ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("xxhdpi"))) {
                                targetHeight = TARGET_HEIGHT_LARGE;
                                targetWidth = TARGET_WIDTH_LARGE;
                                scaledBitmap = resizeBitmap(sourceBitmap, TARGET_WIDTH_LARGE, TARGET_HEIGHT_LARGE);
                            } else if (ThemeUtil.getScreenSize(WallpaperFullActivity.this).equalsIgnoreCase("normal") && (ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("xxxhdpi"))) {
                                // For the largest densities no resize happens: scaledBitmap refers
                                // to the same bitmap as sourceBitmap, and the target is the MAX
                                // size.
                                targetHeight = MAX_HEIGHT;
                                targetWidth = MAX_WIDTH;
                                scaledBitmap = sourceBitmap;
                            } else if (ThemeUtil.getScreenSize(WallpaperFullActivity.this).equalsIgnoreCase("large") && (ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("hdpi"))) {
                                targetHeight = TARGET_HEIGHT_MEDIUM;
                                targetWidth = TARGET_WIDTH_MEDIUM;
                                scaledBitmap = resizeBitmap(sourceBitmap, TARGET_WIDTH_MEDIUM, TARGET_HEIGHT_MEDIUM);
                            } else if (ThemeUtil.getScreenSize(WallpaperFullActivity.this).equalsIgnoreCase("large") && (ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("xxhdpi") || ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("xhdpi"))) {
                                targetHeight = TARGET_HEIGHT_LARGE;
                                targetWidth = TARGET_WIDTH_LARGE;
                                scaledBitmap = resizeBitmap(sourceBitmap, TARGET_WIDTH_LARGE, TARGET_HEIGHT_LARGE);
                            } else if (ThemeUtil.getScreenSize(WallpaperFullActivity.this).equalsIgnoreCase("large") && (ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("xxxhdpi") || ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("xxhdpi"))) {
                                targetHeight = MAX_HEIGHT;
                                targetWidth = MAX_WIDTH;
                                scaledBitmap = sourceBitmap;
                            } else if (ThemeUtil.getScreenSize(WallpaperFullActivity.this).equalsIgnoreCase("xlarge") && (ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("hdpi"))) {
                                targetHeight = TARGET_HEIGHT_MEDIUM;
                                targetWidth = TARGET_WIDTH_MEDIUM;
                                scaledBitmap = resizeBitmap(sourceBitmap, TARGET_WIDTH_MEDIUM, TARGET_HEIGHT_MEDIUM);
                            } else if (ThemeUtil.getScreenSize(WallpaperFullActivity.this).equalsIgnoreCase("xlarge") && (ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("xxhdpi") || ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("xhdpi"))) {
                                targetHeight = TARGET_HEIGHT_LARGE;
                                targetWidth = TARGET_WIDTH_LARGE;
                                scaledBitmap = resizeBitmap(sourceBitmap, TARGET_WIDTH_LARGE, TARGET_HEIGHT_LARGE);
                            } else if (ThemeUtil.getScreenSize(WallpaperFullActivity.this).equalsIgnoreCase("xlarge") && (ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("xxxhdpi") || ThemeUtil.getDensity(WallpaperFullActivity.this).equalsIgnoreCase("xxhdpi"))) {
                                targetHeight = MAX_HEIGHT;
                                targetWidth = MAX_WIDTH;
                                scaledBitmap = sourceBitmap;
                            } else {
                                // Default for any other size or density string, including unknown
                                // ones: keep the full image and use the MAX size.
                                targetHeight = MAX_HEIGHT;
                                targetWidth = MAX_WIDTH;
                                scaledBitmap = sourceBitmap;
                            }

                            // Fades the image in over 500 ms once it is ready.
                            YoYo.with(Techniques.FadeIn).duration(500L).playOn(wallpaperImage);
                        }

                        @Override
                        public void onLoadingStarted(String uri, View view) {
                            // A file in the disk cache means the loader will not hit the network,
                            // so a progress dialog is shown only on a miss.
                            final ImageLoader imageLoader = ImageLoader.getInstance();
                            File cachedImageFile = imageLoader.getDiskCache().get(uri);

                            if (cachedImageFile == null || !cachedImageFile.exists()) {
                                // Set before the dialog is built because the progress and
                                // completion callbacks check this flag before they touch
                                // progressDialog.
                                downloading = true;

                                progressDialog = new MaterialDialog.Builder(WallpaperFullActivity.this)
                                        .a(R.string.wallpaper_dialog_downloading)
                                        .c(R.string.cancel)
                                        .d(R.layout.dialog_loading_full)
                                        .a(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void b(MaterialDialog dialog) {
                                                super.b(dialog);
                                                dialog.dismiss();
                                                // Cancelling stops the loader's display task for
                                                // this view and then closes the screen.
                                                imageLoader.cancelDisplayTask(wallpaperImage);
                                                WallpaperFullActivity.this.finish();
                                            }
                                        })
                                        .d()
                                        .e(getDialogTheme())
                                        .e();

                                ProgressBar progressBar = (ProgressBar) progressDialog.g().findViewById(R.id.progressHorizontal);
                                // Starts at zero so the bar does not show a value from an earlier
                                // layout state.
                                progressBar.setProgress(0);
                                progressDialog.show();
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                            // A failure after a download dismisses the dialog; with or without
                            // one, a short error snackbar appears.
                            if (downloading) {
                                progressDialog.dismiss();
                                downloading = false;
                            }
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.wallpaper_download_error), Snackbar.LENGTH_SHORT).show();
                        }
                    },
                    new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Progress for cached loads is ignored because no dialog exists then.
                            if (downloading) {
                                View root = progressDialog.g();
                                TextView progressBarValues = (TextView) root.findViewById(R.id.current);
                                TextView progressBarTotal = (TextView) root.findViewById(R.id.total);
                                TextView progressBarSlash = (TextView) root.findViewById(R.id.slash);
                                ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.progressHorizontal);

                                // The counters and bar are revealed on the first update, as the
                                // loading layout may start with them hidden.
                                progressBarValues.setVisibility(View.VISIBLE);
                                progressBarTotal.setVisibility(View.VISIBLE);
                                progressBarSlash.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                // Percentage of bytes received, e.g. current 250000 of total
                                // 1000000 gives 25. A total of 0 makes the float division infinite
                                // or NaN, which Math.round turns into Integer.MAX_VALUE or 0.
                                int progress = Math.round(100.0f * current / total);
                                progressBar.setProgress(progress);
                                // Theme mode 0 takes the dark text colour for the counters; any
                                // other mode takes the light one.
                                if (PrefUtil.getThemeMode(WallpaperFullActivity.this) == 0) {
                                    progressBarValues.setTextColor(getResources().getColor(R.color.mat_text_dark));
                                    progressBarTotal.setTextColor(getResources().getColor(R.color.mat_text_dark));
                                } else {
                                    progressBarValues.setTextColor(getResources().getColor(R.color.mat_text_light));
                                    progressBarTotal.setTextColor(getResources().getColor(R.color.mat_text_light));
                                }
                                // Integer division by 1000 truncates, e.g. 1234567 bytes shows as
                                // 1234 KB.
                                int currentKb = current / 1000;
                                int totalKb = total / 1000;
                                progressBarValues.setText(Integer.toString(currentKb) + " KB");
                                progressBarTotal.setText(Integer.toString(totalKb) + " KB");
                                ProgressBar progressSpinner = (ProgressBar) root.findViewById(R.id.wall_progressSpinner);
                                // The indeterminate spinner is hidden once more than 5 bytes have
                                // arrived, leaving the horizontal bar alone.
                                if (current > 5) {
                                    progressSpinner.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends an analytics event each time the screen becomes visible, not only when it is
        // created.
        AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.Target.APP)
                .a(new HitBuilders.EventBuilder("UX", "open").a("wallpaperfull").build());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks orientation of the screen
        FloatingActionMenu.MarginLayoutParams params = (FloatingActionMenu.MarginLayoutParams) fabMenu.getLayoutParams();
        // Landscape gets a 24 dp bottom margin and portrait 64 dp; the other three margins are
        // kept, and any other orientation leaves the params untouched.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, DimenUtil.dpToPx(this, 24));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, DimenUtil.dpToPx(this, 64));
        }
    }

    /**
     * Returns one of two dialog theme constants, chosen by whether the stored theme mode is 0, so
     * dialogs match the app theme.
     */
    private int getDialogTheme() {
        return PrefUtil.getThemeMode(this) == 0 ? h.a : h.b;
    }

    /**
     * Scales so the width matches Width, scales further to cover Height if the height falls short,
     * then trims surplus height evenly from the top and bottom. For 1000x2000 to 1080x1920:
     * widthTp is 8, so bitHeight is 2160; the crop gives 1080x2160, then y = 120 trims it to
     * 1080x1920. For 2000x1000 to 1080x1920: widthTp is -46 and bitHeight 540, so heightTr is 92,
     * giving 3840x1920, which is returned as is because its height does not exceed 1920.
     */
    static Bitmap resizeBitmap(Bitmap bitmap, int Width, int Height) {
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();

        // Percentage change needed to bring the width to Width, negative when shrinking; applying
        // it to the height keeps the aspect ratio.
        float widthTp = (float) (Width - bmWidth) / (float) bmWidth * 100;
        float bitWidth = (float) Width;
        float bitHeight = widthTp * (float) bmHeight / (float) 100 + (float) bmHeight;

        if (bitHeight < Height) {
            // Adds the extra percentage that lifts the height to Height and applies the total to
            // both sides, so the image covers the target without distortion.
            float heightTr = (float) (Height - bitHeight) / (float) bmHeight * 100 + widthTp;
            bitHeight = heightTr * (float) bmHeight / (float) 100 + (float) bmHeight;
            bitWidth = heightTr * (float) bmWidth / (float) 100 + (float) bmWidth;
        }
        // Drops the fractional pixel before the sizes become bitmap dimensions.
        bitWidth = (int) bitWidth;
        bitHeight = (int) bitHeight;

        Bitmap bm = cropEffect(bitmap, (int) bitWidth, (int) bitHeight);

        // Only surplus height is trimmed here; a result wider than Width is returned at its scaled
        // width.
        if (bm.getHeight() > Height) {
            int x = (bm.getWidth() - Width) / 2;
            int y = (bm.getHeight() - Height) / 2;
            bm = Bitmap.createBitmap(bm, x, y, Width, Height);
        }
        return bm;
    }

    /**
     * Forwards unchanged to cropBitmap.
     */
    static Bitmap cropEffect(Bitmap originalImage, int width, int height) {
        return cropBitmap(originalImage, width, height);
    }

    /**
     * In CENTER mode, cuts a centred rectangle of the target aspect ratio from the source and
     * scales it into a new ARGB_8888 bitmap; in any other mode the whole source is stretched to
     * the target size. From resizeBitmap, the target already shares the source ratio apart from
     * rounding, so the centred rectangle covers almost the whole bitmap. A height of 0 makes the
     * target ratio a division by zero.
     */
    static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        if (WallpaperCrop.Mode.current == WallpaperCrop.Mode.CENTER) {
            float targetAspectRatio = (float) width / (float) height;

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float bitmapAspectRatio = (float) bitmapWidth / (float) bitmapHeight;

            Rect source;

            // A source wider than the target ratio loses equal strips at the left and right. For
            // example, 3840x1920 into 1080x1920 has ratio 2.0 against 0.5625, so cropWidth is 1080
            // and offsetWidth is 1380.
            if (bitmapAspectRatio > targetAspectRatio) {
                int cropWidth = (int) (bitmapHeight * targetAspectRatio);
                int offsetWidth = (bitmapWidth - cropWidth) / 2;

                source = new Rect(offsetWidth, 0, cropWidth + offsetWidth, bitmapHeight);

            } else {
                // A source taller than the target ratio loses equal strips at the top and bottom
                // instead.
                int cropHeight = (int) ((float) bitmapWidth / targetAspectRatio);
                int offsetHeight = (bitmapHeight - cropHeight) / 2;

                source = new Rect(0, offsetHeight, bitmapWidth, cropHeight + offsetHeight);
            }

            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            Rect destination = new Rect(0, 0, width, height);

            // A fresh bitmap is always returned, and the input bitmap is left unmodified; bitmap
            // filtering smooths the scaling.
            Bitmap dbitmap = Bitmap.createBitmap(destination.width(), destination.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dbitmap);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmap, source, destination, paint);

            return dbitmap;
        } else {
            // Uses the entire source rectangle, so the aspect ratio can change when it differs
            // from width and height.
            Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            Rect dest = new Rect(0, 0, width, height);

            Bitmap dbitmap = Bitmap.createBitmap(dest.width(), dest.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dbitmap);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmap, source, dest, paint);

            return dbitmap;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // One permission was requested, so success means exactly one granted result; an empty
        // result array, as when the request is interrupted, is treated as a denial.
        if (requestCode == 2) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveWallpaper();
            } else {
                // On denial, a snackbar offers a shortcut to this app's system settings;
                // openAppSettings does nothing when given null.
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_storage_denied), Snackbar.LENGTH_LONG)
                        .setActionTextColor(getResources().getColor(R.color.white))
                        .setAction(getString(R.string.snackbar_permission_button), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openAppSettings(MainActivity.activity);
                            }
                        }).show();
            }
        }

        // Same handling as the save code, but a grant starts the apply task.
        if (requestCode == 3) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ApplyWallpaperTask().execute();
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_storage_denied), Snackbar.LENGTH_LONG)
                        .setActionTextColor(getResources().getColor(R.color.white))
                        .setAction(getString(R.string.snackbar_permission_button), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openAppSettings(MainActivity.activity);
                            }
                        }).show();
            }
        }
    }

    /**
     * Opens the system details screen for this package so the user can grant the permission there.
     * The added flags start it in a new task and keep it out of history and the recents list.
     */
    public static void openAppSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(localIntent);
    }

    /**
     * onPreExecute shows a dialog on the UI thread, and doInBackground writes the PNG and returns
     * either two URIs, source then output, or an empty list. onPostExecute launches the crop
     * screen when both URIs are present and closes this one.
     */
    final class ApplyWallpaperTask extends AsyncTask<Void, Void, List<Uri>> {
        MaterialDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            // The dialog's cancel button only dismisses the dialog; the write and the crop launch
            // still go ahead.
            loadingDialog = new MaterialDialog.Builder(WallpaperFullActivity.this)
                    .a(R.string.wallpaper_dialog_apply)
                    .d(getString(R.string.cancel))
                    .d(R.layout.dialog_loading)
                    .a(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void b(MaterialDialog dialog) {
                            super.b(dialog);
                            loadingDialog.dismiss();
                        }
                    })
                    .d()
                    .e(getDialogTheme())
                    .e();

            loadingDialog.show();
        }

        @Override
        protected List<Uri> doInBackground(Void... args) {
            // An empty list tells onPostExecute that nothing was written.
            ArrayList<Uri> uriList = new ArrayList<>();

            // Nothing to write while the wallpaper is still downloading
            if (scaledBitmap == null) {
                return uriList;
            }

            try {
                // The mkdirs result is not checked; if the folder still cannot be created, the
                // FileOutputStream below throws and the list stays empty.
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                // Both names derive from the wallpaper name, e.g. "sky" gives sky.png and
                // sky_crop.png in saveDir.
                File cachedImageFile = new File(saveDir, wallpaperData.name + ".png");
                File croppedImageFile = new File(saveDir, wallpaperData.name + "_crop.png");

                // An old crop output is removed only when a source file of the same name also
                // exists.
                if (cachedImageFile.exists()) {
                    cachedImageFile.delete();
                    croppedImageFile.delete();
                }

                FileOutputStream fos = new FileOutputStream(cachedImageFile);
                try {
                    // PNG is lossless, so the quality value of 100 has no effect for this format.
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    // Closing in finally releases the file even if compress or flush throws.
                    fos.close();
                }

                // The crop screen gets plain file URIs built from the absolute paths.
                Uri sourceUri = Uri.parse("file://" + cachedImageFile.toString());
                Uri croppedUri = Uri.parse("file://" + croppedImageFile.toString());

                // Positions matter: onPostExecute reads the source at index 0 and the output at
                // index 1.
                uriList.add(0, sourceUri);
                uriList.add(1, croppedUri);
                // These static fields carry the target size to the crop step; they are set only
                // after the write succeeds.
                CropSize.height = targetHeight;
                CropSize.width = targetWidth;
            } catch (IOException e) {
                // Every I/O step comes before the URIs are added, so a failure here always returns
                // an empty list.
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            return uriList;
        }

        @Override
        protected void onPostExecute(List<Uri> uriList) {
            // The dialog is dismissed before either outcome so it never outlives the task.
            loadingDialog.dismiss();

            // Nothing to crop when the image could not be written
            if (uriList.size() < 2) {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.wallpaper_error), Snackbar.LENGTH_SHORT).show();
                return;
            }

            Uri sourceUri = uriList.get(0);
            Uri croppedUri = uriList.get(1);

            CropIntentBuilder cropIntentBuilder = new CropIntentBuilder(sourceUri);
            // The output URI and the target size are passed as extras; using the same width and
            // height for aspect and maximum ties the crop frame to the target shape.
            cropIntentBuilder.intent.putExtra("output", croppedUri);
            cropIntentBuilder.intent.putExtra("aspect_x", CropSize.width);
            cropIntentBuilder.intent.putExtra("aspect_y", CropSize.height);
            cropIntentBuilder.intent.putExtra("max_x", CropSize.width);
            cropIntentBuilder.intent.putExtra("max_y", CropSize.height);
            Activity activity = WallpaperFullActivity.this;
            cropIntentBuilder.intent.setClass(activity, CropImageActivity.class);
            // This screen finishes right after launching, so the crop screen replaces it.
            activity.startActivityForResult(cropIntentBuilder.intent, Crop.REQUEST_CROP);

            WallpaperFullActivity.this.finish();
        }
    }

    /**
     * Copies the wallpaper's original downloaded bytes, not the resized scaledBitmap, into saveDir
     * as name.png, then asks the media scanner to index it. Called on the main thread, it
     * re-queues itself on AsyncTask's shared executor and returns; the second call does the I/O.
     */
    public final void saveWallpaper() {
        // The wallpaper may have to be downloaded, which the main thread may not do
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    saveWallpaper();
                }
            });
            return;
        }

        // A failed mkdirs surfaces as an IOException when the output stream opens.
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        final File cachedImageFile = new File(saveDir, wallpaperData.name + ".png");

        // Any existing file of the same name is removed before the copy.
        if (cachedImageFile.exists()) {
            cachedImageFile.delete();
        }

        try {
            // Prefers the loader's disk-cached file for this URL, so an image already shown is not
            // downloaded again; otherwise it streams from the network with the loader's default
            // downloader.
            File cachedImage = ImageLoader.getInstance().getDiskCache().get(wallpaperData.url);
            InputStream inputStream = null;

            if (cachedImage != null && cachedImage.exists()) {
                inputStream = new FileInputStream(cachedImage);
            } else {
                // Get input stream
                BaseImageDownloader d = new BaseImageDownloader(this);
                inputStream = d.getStream(wallpaperData.url, null);
            }

            // With no stream, nothing is written and no message is shown.
            if (inputStream != null) {
                try {
                    OutputStream os = new FileOutputStream(cachedImageFile);
                    try {
                        // Snackbars must be shown on the UI thread, hence runOnUiThread from this
                        // background thread; the message appends the saved file path.
                        IoUtils.copyStream(inputStream, os, null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(getWindow().findViewById(android.R.id.content), getString(R.string.wallpaper_toast_saved) + cachedImageFile.toString(), Snackbar.LENGTH_LONG).show();
                            }
                        });
                    } finally {
                        // Nested finally blocks close the output and then the input, even when the
                        // copy throws.
                        os.close();
                    }
                } finally {
                    inputStream.close();
                }
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(getWindow().findViewById(android.R.id.content), getString(R.string.wallpaper_error), Snackbar.LENGTH_LONG).show();
                }
            });
            return;
        }

        // Tell the media scanner about the new file so that it is immediately available to the user.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + saveDir.toString())));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + cachedImageFile.toString())));
        }
    }

    /** Asks for storage access again from the rationale snackbar of the save button. */
    static final class SavePermissionRequest implements View.OnClickListener {
        final WallpaperFullActivity activity;

        SavePermissionRequest(WallpaperFullActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // Request code 2 makes onRequestPermissionsResult route a grant to saveWallpaper.
            ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
        }
    }

    /** Asks for storage access again from the rationale snackbar of the apply button. */
    static final class ApplyPermissionRequest implements View.OnClickListener {
        final WallpaperFullActivity activity;

        ApplyPermissionRequest(WallpaperFullActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // Request code 3 makes onRequestPermissionsResult route a grant to ApplyWallpaperTask.
            ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
        }
    }
}
