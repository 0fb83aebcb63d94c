package ddt.ultra.icon.pack.core.wallpaper;

import java.io.Serializable;

/**
 * One wallpaper: its name (the saved file's name) and its image URL.
 */
public class WallpaperData implements Serializable {
    public final String name;
    public final String url;

    public WallpaperData(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
