/*
 * Muzei art source that publishes a randomly chosen manifest wallpaper on each update. Items whose
 * url equals the current artwork's image URI are left out. Until
 * WallpaperRepository.wallpaperItems is loaded, an update publishes nothing.
 */
package ddt.ultra.icon.pack.muzei;

import com.google.android.apps.muzei.api.Artwork;
import com.google.android.apps.muzei.api.MuzeiArtSource;

import ddt.ultra.icon.pack.core.wallpaper.WallpaperRepository;
import ddt.ultra.icon.pack.fragment.adapters.WallpaperItem;

import java.util.ArrayList;
import java.util.Random;

/**
 * Muzei art source: the next artwork is a wallpaper of the manifest other than the current one.
 */
public class ArtSource extends MuzeiArtSource {
    private static final Random RANDOM = new Random();

    @Override
    protected void onUpdate(int reason) {
        if (WallpaperRepository.wallpaperItems == null) {
            return;
        }
        Artwork current = getCurrentArtwork();
        ArrayList<WallpaperItem> choices = new ArrayList<>();
        for (WallpaperItem item : WallpaperRepository.wallpaperItems) {
            // With no current artwork every item is a choice.
            if (current == null || !item.url.equals(current.getImageUri())) {
                choices.add(item);
            }
        }
        // When every item was left out, nothing is published and the current artwork stays.
        if (!choices.isEmpty()) {
            WallpaperItem next = choices.get(RANDOM.nextInt(choices.size()));
            publishArtwork(new Artwork(next.name, next.url));
        }
    }
}
