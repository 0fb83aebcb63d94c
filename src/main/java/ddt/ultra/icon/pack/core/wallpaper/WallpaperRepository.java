package ddt.ultra.icon.pack.core.wallpaper;

import ddt.ultra.icon.pack.fragment.adapters.WallpaperItem;

import java.util.ArrayList;

/**
 * The loaded wallpaper manifest; null until it has been loaded.
 */
public final class WallpaperRepository {
    public static ArrayList<Wallpaper> wallpapers;
    public static ArrayList<WallpaperItem> wallpaperItems;
}
