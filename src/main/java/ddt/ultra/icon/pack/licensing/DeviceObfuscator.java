package ddt.ultra.icon.pack.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates the values the licence policy stores, with an AES key made from the salt, this
 * package and this device, so a value copied from elsewhere reads back as nothing.
 */
public class DeviceObfuscator {
    private static final String HEADER = "ddt.ultra.icon.pack.licensing|";
    private final Cipher encryptor;
    private final Cipher decryptor;

    public DeviceObfuscator(byte[] salt, String packageName, String deviceId) {
        try {
            // 1024 iterations producing 256 bits, which becomes a 256-bit AES key.
            PBEKeySpec spec = new PBEKeySpec((packageName + deviceId).toCharArray(), salt, 1024, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            SecretKeySpec secret = new SecretKeySpec(key, "AES");
            // copyOf pads with zeros when the salt is shorter than 16 bytes and cuts a longer salt
            // to 16.
            IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(salt, 16));
            encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptor.init(Cipher.ENCRYPT_MODE, secret, iv);
            decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptor.init(Cipher.DECRYPT_MODE, secret, iv);
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a key the provider rejects becomes an unchecked failure at
            // construction.
            throw new IllegalStateException(e);
        }
    }

    public synchronized String obfuscate(String value, String key) {
        try {
            // For example value "256" under key "lastResponse" encrypts the header, then
            // "lastResponse", then "256".
            byte[] plain = (HEADER + key + value).getBytes(StandardCharsets.UTF_8);
            // NO_WRAP keeps the Base64 text on one line for storage as a preference string.
            return Base64.encodeToString(encryptor.doFinal(plain), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value stored under key on this device by this package, else null.
     */
    public synchronized String unobfuscate(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            String plain = new String(decryptor.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            // A wrong key or altered data usually fails the padding check in doFinal; if it
            // decrypts anyway, the prefix test rejects it. Cutting header length plus key length
            // leaves only the value.
            return plain.startsWith(HEADER + key) ? plain.substring(HEADER.length() + key.length()) : null;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
