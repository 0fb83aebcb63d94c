/*
 * A named wallpaper collection whose images list is filled after construction, as WallpaperParser
 * does. It is Serializable together with its WallpaperData.
 */
package ddt.ultra.icon.pack.core.wallpaper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One collection of the wallpaper manifest.
 */
public class Wallpaper implements Serializable {
    public final String name;
    public final ArrayList<WallpaperData> images = new ArrayList<>();

    public Wallpaper(String name) {
        this.name = name;
    }
}
