/*
 * Offers a retry button for the wallpaper manifest and then polls for the result. A click starts
 * the load and posts this fragment as a Runnable every 500 ms, up to CHECKS times. Once
 * WallpaperRepository.wallpapers is filled, run hands the list to MainActivity, makes its first
 * entry the current wallpaper and shows a WallpaperFragment with that entry's images. onClick
 * resets the shared checks counter and run counts it up.
 */
package ddt.ultra.icon.pack.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ddt.ultra.icon.pack.MainActivity;
import ddt.ultra.icon.pack.R;
import ddt.ultra.icon.pack.ThemeApp;
import ddt.ultra.icon.pack.core.wallpaper.WallpaperRepository;

/**
 * Shown when the wallpaper manifest is not loaded: its button loads it again and opens the grid
 * once it is there.
 */
public class RetryFragment extends Fragment implements View.OnClickListener, Runnable {
    /**
     * Twenty checks at 500 ms each stop polling after about ten seconds without a result; pressing
     * the button starts over.
     */
    private static final int CHECKS = 20;
    /**
     * A Handler made with no arguments uses the looper of the thread that creates the fragment, so
     * run executes there.
     */
    private final Handler handler = new Handler();
    private int checks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.color.background);
        TextView text = new TextView(getActivity());
        text.setText(R.string.retry_text);
        layout.addView(text);
        Button button = new Button(getActivity());
        button.setText(R.string.retry);
        button.setOnClickListener(this);
        layout.addView(button);
        return layout;
    }

    @Override
    public void onClick(View view) {
        ThemeApp.loadWallpaperManifest();
        // Resetting gives each click the full number of checks.
        checks = 0;
        handler.postDelayed(this, 500);
    }

    @Override
    public void run() {
        // The fragment may have been removed during the delay, and then getActivity would give no
        // MainActivity to update.
        if (!isAdded()) {
            return;
        }
        if (WallpaperRepository.wallpapers != null) {
            MainActivity main = (MainActivity) getActivity();
            main.wallpapers = WallpaperRepository.wallpapers;
            // get(0) requires the loaded list to hold at least one collection.
            MainActivity.currentWallpaper = main.wallpapers.get(0);
            Fragment fragment = new WallpaperFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("WallpaperFrag_data", MainActivity.currentWallpaper.images);
            fragment.setArguments(bundle);
            main.showFragment(fragment, "wallpaper", getString(R.string.drawer_wallpaper));
        } else if (++checks < CHECKS) {
            handler.postDelayed(this, 500);
        }
    }
}
