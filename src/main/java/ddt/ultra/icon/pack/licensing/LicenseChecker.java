/*
 * Answers the callback at once if the policy already allows access. Otherwise it binds to the Play
 * licensing service, sends a request with a random nonce and this package's name, and turns the
 * reply into one of LicensePolicy's codes. Every other outcome passes through answer, which
 * records it in the policy and then calls exactly one method of the current callback. A LICENSED
 * reply counts only if its signed data verifies with SHA1withRSA. onDestroy drops the callback and
 * unbinds.
 */
package ddt.ultra.icon.pack.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Asks Google Play's licensing service whether this package is licensed. A LICENSED answer
 * counts only when its signed data verifies against the app's public key.
 */
public class LicenseChecker implements ServiceConnection {
    /**
     * Supplies the nonce sent with each licence request.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private final LicensePolicy policy;
    private final PublicKey publicKey;
    private LicenseCallback callback;
    /**
     * Set only when bindService succeeded, so onDestroy unbinds only a live binding.
     */
    private boolean bound;

    public LicenseChecker(Context context, LicensePolicy policy, String base64PublicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = readKey(base64PublicKey);
    }

    /** A key that can't be read is null, and then nothing verifies. */
    private static PublicKey readKey(String base64PublicKey) {
        try {
            // DEFAULT decoding accepts line breaks in the key text, and malformed Base64 throws
            // IllegalArgumentException, which is caught below.
            byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public synchronized void checkAccess(LicenseCallback callback) {
        // A stored LICENSED answer skips the service entirely, and the callback is not kept in
        // that case.
        if (policy.allowAccess()) {
            callback.onLicenseAllowed(LicensePolicy.LICENSED);
            return;
        }
        this.callback = callback;
        Intent intent = new Intent(ILicensingService.BIND_ACTION).setPackage(ILicensingService.PACKAGE);
        // bindService returns false when no licensing service can be bound, which is reported as
        // RETRY.
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        if (!bound) {
            answer(LicensePolicy.RETRY);
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must itself implement ILicensingService; any other binder gives RETRY.
        if (!(binder instanceof ILicensingService)) {
            answer(LicensePolicy.RETRY);
            return;
        }
        ((ILicensingService) binder).checkLicense(RANDOM.nextLong(), context.getPackageName(),
                new ILicenseResultListener() {
                    @Override
                    public void verifyLicense(int responseCode, String signedData, String signature) {
                        // Inside the anonymous listener, LICENSED and NOT_LICENSED resolve to the
                        // listener interface's own constants, and each is translated to the
                        // matching policy code. Every other code becomes RETRY.
                        if (responseCode == LICENSED) {
                            answer(verifies(signedData, signature) ? LicensePolicy.LICENSED : LicensePolicy.NOT_LICENSED);
                        } else if (responseCode == NOT_LICENSED) {
                            answer(LicensePolicy.NOT_LICENSED);
                        } else {
                            answer(LicensePolicy.RETRY);
                        }
                    }
                });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    private boolean verifies(String signedData, String signature) {
        // Without a readable key, or without either part of the reply, nothing verifies.
        if (publicKey == null || signedData == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            // The signature arrives as Base64 and is checked over the UTF-8 bytes of the signed
            // data exactly as received.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The policy is updated before the callback check, so it records the response even after
     * onDestroy has cleared the callback.
     */
    private void answer(int response) {
        policy.processServerResponse(response);
        if (callback == null) {
            return;
        }
        // For example RETRY matches neither branch and reaches onLicenseError.
        if (response == LicensePolicy.LICENSED) {
            callback.onLicenseAllowed(response);
        } else if (response == LicensePolicy.NOT_LICENSED) {
            callback.onLicenseDenied(response);
        } else {
            callback.onLicenseError(response);
        }
    }

    /**
     * After this call, replies still update the policy but reach no caller.
     */
    public synchronized void onDestroy() {
        callback = null;
        if (bound) {
            context.unbindService(this);
            bound = false;
        }
    }
}
