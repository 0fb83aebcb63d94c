/** Stand-in for the Google Play licensing result callback interface. */
package com.android.vending.licensing;

public interface ILicenseResultListener {
    int LICENSED = 0, NOT_LICENSED = 1;

    void verifyLicense(int responseCode, String signedData, String signature);
}
