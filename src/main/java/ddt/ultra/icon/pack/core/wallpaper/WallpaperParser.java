/*
 * Turns the manifest JSON into a list of Wallpaper collections, skipping malformed parts instead
 * of failing.
 */
package ddt.ultra.icon.pack.core.wallpaper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the wallpaper manifest: {"wallpapers": [{"name": .., "images": [{"name": .., "url": ..}]}]}.
 * A collection without images is left out, so each one has a first image.
 */
public class WallpaperParser {
    public ArrayList<Wallpaper> parse(JSONObject manifest) {
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        JSONArray collections = manifest.optJSONArray("wallpapers");
        // A missing "wallpapers" array yields an empty list. Entries that are not objects or lack
        // an "images" array are skipped.
        for (int i = 0; collections != null && i < collections.length(); i++) {
            JSONObject collection = collections.optJSONObject(i);
            JSONArray images = collection == null ? null : collection.optJSONArray("images");
            if (images == null) {
                continue;
            }
            Wallpaper wallpaper = new Wallpaper(collection.optString("name"));
            for (int j = 0; j < images.length(); j++) {
                JSONObject image = images.optJSONObject(j);
                // Images without a url are dropped. A missing name defaults to the collection name
                // plus the image's index in the array, counting skipped entries, so the third
                // entry of "Nature" becomes "Nature_2".
                if (image != null && image.has("url")) {
                    wallpaper.images.add(new WallpaperData(image.optString("name", wallpaper.name + "_" + j), image.optString("url")));
                }
            }
            if (!wallpaper.images.isEmpty()) {
                wallpapers.add(wallpaper);
            }
        }
        return wallpapers;
    }
}
