package ddt.ultra.icon.pack.core.wallpaper;

/**
 * The size the wallpaper being applied is cropped to.
 */
public final class CropSize {
    public static int width;
    public static int height;
}
