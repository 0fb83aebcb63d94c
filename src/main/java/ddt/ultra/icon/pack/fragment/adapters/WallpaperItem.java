package ddt.ultra.icon.pack.fragment.adapters;

import ddt.ultra.icon.pack.core.wallpaper.WallpaperData;

/**
 * One collection of the wallpaper manifest, by its name and its first image.
 */
public class WallpaperItem extends WallpaperData {
    public WallpaperItem(String name, String url) {
        super(name, url);
    }
}
