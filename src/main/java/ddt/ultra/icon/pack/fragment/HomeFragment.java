/*
 * Shows a single card with the app icon, the app name and the home text. It is inflated from
 * item_card without attaching it to the container, which the fragment machinery does itself.
 */
package ddt.ultra.icon.pack.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ddt.ultra.icon.pack.R;

public class HomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_card, container, false);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.app_icon);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.app_name);
        ((TextView) view.findViewById(R.id.content)).setText(R.string.home_text);
        return view;
    }
}
