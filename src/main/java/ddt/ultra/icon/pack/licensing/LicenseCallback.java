package ddt.ultra.icon.pack.licensing;

/**
 * The answer of a licence check; reason is one of LicensePolicy's codes.
 */
public interface LicenseCallback {
    void onLicenseAllowed(int reason);

    void onLicenseDenied(int reason);

    void onLicenseError(int reason);
}
