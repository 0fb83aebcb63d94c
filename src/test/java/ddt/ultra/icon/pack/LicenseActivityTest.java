package ddt.ultra.icon.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import ddt.ultra.icon.pack.licensing.DeviceObfuscator;
import ddt.ultra.icon.pack.licensing.LicensePolicy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LicenseActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Waits for either outcome text, since both mean the check is over. It then idles three
     * seconds so the screen's animations finish before the expected text and buttons are checked.
     */
    private LicenseActivity showLicenseScreen(String expectedBody) {
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        Host.waitFor(() -> app.getString(R.string.unlicensed_dialog_body).equals(license.content.getText().toString())
                || app.getString(R.string.unlicensed_dialog_retry_body).equals(license.content.getText().toString()));
        idleFor(3);
        assertEquals(expectedBody, license.content.getText().toString());
        return license;
    }

    @Test
    public void refusedCheckShowsTheUnlicensedScreenAndSkipClosesTheApp() {
        // MainActivity must exist so that Skip can be seen finishing it as well.
        MainActivity main = startMain();
        LicenseActivity license = showLicenseScreen(app.getString(R.string.unlicensed_dialog_body));
        assertEquals("Buy", license.btn_connect.getText().toString());
        // A scale of exactly 1 shows the skip button's animation has finished.
        assertEquals(1f, license.btn_skip.getScaleX(), 0f);
        license.btn_skip.performClick();
        // Five seconds of the looper clock let the delayed closing run.
        idleFor(5);
        assertTrue(license.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void buyOpensTheStorePageOfThisPackage() {
        startMain();
        LicenseActivity license = showLicenseScreen(app.getString(R.string.unlicensed_dialog_body));
        license.btn_connect.performClick();
        idleFor(5);
        assertEquals("http://market.android.com/details?id=ddt.ultra.icon.pack",
                shadowOf(license).getNextStartedActivity().getDataString());
        assertTrue(license.isFinishing());
    }

    @Test
    public void unreachableServiceOffersRetryAndRetryChecksAgain() {
        // A plain Binder implements no licensing interface, so the check cannot reach the service
        // and ends in the retry text.
        Host.installPlayServices(app, new Binder(), new IInAppBillingService.StandIn());
        LicenseActivity license = showLicenseScreen(app.getString(R.string.unlicensed_dialog_retry_body));
        assertEquals("Retry", license.btn_connect.getText().toString());
        Host.installPlayServices(app, new ILicensingService.StandIn(), new IInAppBillingService.StandIn());
        license.btn_connect.performClick();
        Host.waitFor(() -> "Buy".contentEquals(license.btn_connect.getText()));
        assertEquals(app.getString(R.string.unlicensed_dialog_body), license.content.getText().toString());
        // A retry that ends in refusal keeps the screen open.
        assertFalse(license.isFinishing());
    }

    /** A service that says LICENSED with a signature that is not the app's key's. */
    static final class ForgedLicence extends Binder implements ILicensingService {
        @Override
        public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) {
            // The answer echoes the nonce and package the app sent, so only the signature check is
            // left to reject it.
            listener.verifyLicense(ILicenseResultListener.LICENSED, "0|" + nonce + "|" + packageName, "c2lnbmVk");
        }
    }

    @Test
    public void unverifiedLicensedAnswerIsRefused() {
        Host.installPlayServices(app, new ForgedLicence(), new IInAppBillingService.StandIn());
        LicenseActivity license = showLicenseScreen(app.getString(R.string.unlicensed_dialog_body));
        // A refused answer starts nothing from the licence screen.
        assertNull(shadowOf(license).getNextStartedActivity());
    }

    @Test
    public void storedLicenceReadsAsNothingUnderAnotherDevice() {
        // Both policies share the same salt and package and differ only in the device id. A
        // LICENSED response stored under device-a reads back as allowed under device-a and as not
        // allowed under device-b.
        byte[] salt = new byte[20];
        new LicensePolicy(app, new DeviceObfuscator(salt, app.getPackageName(), "device-a")).processServerResponse(LicensePolicy.LICENSED);
        assertTrue(new LicensePolicy(app, new DeviceObfuscator(salt, app.getPackageName(), "device-a")).allowAccess());
        assertFalse(new LicensePolicy(app, new DeviceObfuscator(salt, app.getPackageName(), "device-b")).allowAccess());
    }
}
