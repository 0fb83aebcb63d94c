package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which android-all 15
 * lacks; without it any WallpaperManager call fails under SDK 35. Test class path only.
 */
public final class WallpaperDescription {
}
