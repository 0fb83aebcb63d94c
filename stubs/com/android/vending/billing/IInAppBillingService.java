/** Stand-in for the Google Play in-app billing service interface, with an in-process binder where billing is unavailable. */
package com.android.vending.billing;

import android.os.Binder;

public interface IInAppBillingService {
    String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    String PACKAGE = "com.android.vending";
    int RESULT_OK = 0, RESULT_BILLING_UNAVAILABLE = 3;

    int purchase(String packageName, String sku);

    class StandIn extends Binder implements IInAppBillingService {
        @Override
        public int purchase(String packageName, String sku) { return RESULT_BILLING_UNAVAILABLE; }
    }
}
