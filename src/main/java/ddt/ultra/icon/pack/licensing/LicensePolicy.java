package ddt.ultra.icon.pack.licensing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last licence answer, obfuscated for this device, and allows access only after a
 * LICENSED answer.
 */
public class LicensePolicy {
    public static final int LICENSED = 256;
    public static final int NOT_LICENSED = 561;
    public static final int RETRY = 291;
    private static final String KEY = "lastResponse";

    private final SharedPreferences prefs;
    private final DeviceObfuscator obfuscator;
    private int lastResponse;

    public LicensePolicy(Context context, DeviceObfuscator obfuscator) {
        this.prefs = context.getSharedPreferences("license_policy", Context.MODE_PRIVATE);
        this.obfuscator = obfuscator;
        String stored = obfuscator.unobfuscate(prefs.getString(KEY, null), KEY);
        // The stored text is always written from Integer.toString in processServerResponse, so a
        // decoded value parses as an int.
        this.lastResponse = stored == null ? RETRY : Integer.parseInt(stored);
    }

    public void processServerResponse(int response) {
        lastResponse = response;
        // apply writes in the background, but the field is already set, so allowAccess sees the
        // new answer at once.
        prefs.edit().putString(KEY, obfuscator.obfuscate(Integer.toString(response), KEY)).apply();
    }

    public boolean allowAccess() {
        return lastResponse == LICENSED;
    }
}
