/*
 * Shows a grid of the wallpapers in the serializable list stored in the arguments under
 * "WallpaperFrag_data", and loads each thumbnail from its URL through Universal Image Loader. The
 * list is kept in a field so that onItemClick can pass the tapped WallpaperData to
 * WallpaperFullActivity under "wallpaper_activity_data". The arguments must be set before the view
 * is created.
 */
package ddt.ultra.icon.pack.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ddt.ultra.icon.pack.R;
import ddt.ultra.icon.pack.WallpaperFullActivity;
import ddt.ultra.icon.pack.core.wallpaper.WallpaperData;

import java.util.ArrayList;

/**
 * The grid of the wallpapers in "WallpaperFrag_data"; a tap opens the wallpaper.
 */
public class WallpaperFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ArrayList<WallpaperData> wallpapers;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        wallpapers = (ArrayList<WallpaperData>) getArguments().getSerializable("WallpaperFrag_data");
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_grid, container, false);
        // The layout id 0 is never used, because getView inflates item_image itself.
        grid.setAdapter(new ArrayAdapter<WallpaperData>(getActivity(), 0, wallpapers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one; the new displayImage call then
                // loads the image for the new position into it.
                ImageView thumbnail = (ImageView) (convertView != null ? convertView
                        : inflater.inflate(R.layout.item_image, parent, false));
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(getItem(position).url, thumbnail);
                return thumbnail;
            }
        });
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // putExtra with a WallpaperData requires it to be Serializable or Parcelable, as the
        // arguments already treat the list as serializable.
        startActivity(new Intent(getActivity(), WallpaperFullActivity.class)
                .putExtra("wallpaper_activity_data", wallpapers.get(position)));
    }
}
