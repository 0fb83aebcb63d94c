/** Stand-in for the Google Play licensing service interface, with an in-process binder that never licenses. */
package com.android.vending.licensing;

import android.os.Binder;

public interface ILicensingService {
    String BIND_ACTION = "com.android.vending.licensing.ILicensingService";
    String PACKAGE = "com.android.vending";

    void checkLicense(long nonce, String packageName, ILicenseResultListener listener);

    class StandIn extends Binder implements ILicensingService {
        @Override
        public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) {
            listener.verifyLicense(ILicenseResultListener.NOT_LICENSED, null, null);
        }
    }
}
