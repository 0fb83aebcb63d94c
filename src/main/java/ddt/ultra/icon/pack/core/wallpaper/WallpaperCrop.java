package ddt.ultra.icon.pack.core.wallpaper;

public final class WallpaperCrop {
    /** CENTER keeps the aspect ratio and cuts the edges; STRETCH scales the whole image. */
    public enum Mode {
        CENTER, STRETCH;

        public static Mode current = CENTER;
    }
}
