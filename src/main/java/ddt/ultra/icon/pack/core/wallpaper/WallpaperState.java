package ddt.ultra.icon.pack.core.wallpaper;

public final class WallpaperState {
    /** True once the wallpaper grid was opened from the system's wallpaper picker. */
    public static boolean ready;
}
