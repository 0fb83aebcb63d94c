/*
 * Shows a list of contact titles, where a tap opens the link at the same index, and wires the
 * activity's contact button to compose an email. Both actions go through open, which reports a
 * missing handler with a snackbar.
 */
package ddt.ultra.icon.pack.fragment;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;

import ddt.ultra.icon.pack.R;

/**
 * The developer's links; the contact button writes to the app's email address.
 */
public class ContactFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        // contact_titles and contact_links are read at the same position, so both arrays need the
        // same length and order.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.contact_titles)));
        list.setOnItemClickListener(this);

        // The button lives in the activity's layout. Each new view sets this fragment as its
        // listener and shows the button again.
        FloatingActionButton contactFab = (FloatingActionButton) getActivity().findViewById(R.id.fab_contact);
        contactFab.setOnClickListener(this);
        contactFab.show();
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getStringArray(R.array.contact_links)[position])));
    }

    @Override
    public void onClick(View view) {
        // A mailto URI addressed to app_email, with the app name as the subject.
        open(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.app_email), null))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)));
    }

    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
            Snackbar.make(list, getString(R.string.system_no_email_client), Snackbar.LENGTH_SHORT).show();
        }
    }
}
