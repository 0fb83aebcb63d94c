/*
 * Shows the donation titles from one array and buys the product id at the same position in a
 * parallel array. A tap stores the chosen sku and binds to the billing service. onServiceConnected
 * then makes the purchase, unbinds and finishes the screen. Every result other than RESULT_OK sets
 * the billing error flag instead of showing thanks.
 */
package ddt.ultra.icon.pack.util.iab;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import ddt.ultra.icon.pack.R;
import ddt.ultra.icon.pack.util.BillingPrefs;

/**
 * Lists the donations; a choice is bought through Google Play billing. When it is not paid the
 * billing error is stored, and MainActivity shows it once this screen closes.
 */
public class DonateActivity extends Activity implements ServiceConnection, AdapterView.OnItemClickListener {
    /**
     * Set just before binding and read when the connection arrives.
     */
    private String sku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.drawer_donate);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.donate_items)));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // donate_skus needs at least as many entries as donate_items.
        sku = getResources().getStringArray(R.array.donate_skus)[position];
        Intent intent = new Intent(IInAppBillingService.BIND_ACTION).setPackage(IInAppBillingService.PACKAGE);
        // When the bind fails no connection will arrive, so the screen finishes at once with the
        // unavailable result.
        if (!bindService(intent, this, BIND_AUTO_CREATE)) {
            finishWith(IInAppBillingService.RESULT_BILLING_UNAVAILABLE);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        int result = binder instanceof IInAppBillingService
                ? ((IInAppBillingService) binder).purchase(getPackageName(), sku)
                : IInAppBillingService.RESULT_BILLING_UNAVAILABLE;
        // The single purchase call is done, so the binding is released before the screen finishes.
        unbindService(this);
        finishWith(result);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    private void finishWith(int result) {
        if (result == IInAppBillingService.RESULT_OK) {
            Toast.makeText(this, R.string.donate_thanks, Toast.LENGTH_LONG).show();
        } else {
            BillingPrefs.setBillingError(this, true);
        }
        finish();
    }
}
