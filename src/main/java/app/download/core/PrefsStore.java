/*
 * Stores one string in encrypted form in a private SharedPreferences file and reads it back. save
 * gets a seed from CipherUtils.generateSeed, encrypts the value with the package name and that
 * seed, and writes the Base64 seed and the ciphertext under two keys in a single commit. load
 * reverses these steps and returns defVal whenever a piece is missing, a step fails, or the result
 * is empty after trimming.
 */
package app.download.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class PrefsStore {
    static boolean save(Context context, String sourceFile, String sourceKey, String value, String seedKey) {
        boolean result = false;

        // Null or empty values are refused, so save returns false without touching storage.
        if (context == null || value == null || value.length() == 0) return false;

        try {

            final String pkgName = context.getPackageName();
            final byte[] cipherSeed = CipherUtils.generateSeed();
            final String encodedSeed = new String(Base64.encode(cipherSeed, Base64.NO_WRAP));
            final String encryptedValue = CipherUtils.encrypt(value, pkgName, cipherSeed);
            if (encryptedValue != null) {
                final SharedPreferences.Editor edit = context.getSharedPreferences(sourceFile, Context.MODE_PRIVATE).edit();
                edit.putString(seedKey, encodedSeed);
                edit.putString(sourceKey, encryptedValue);
                // commit writes synchronously and its boolean becomes the result. Both keys go in
                // one edit so the seed and the ciphertext are stored together.
                result = edit.commit();
            }
        } catch (Throwable e) { }
        return result;
    }

    static String load(Context context, String sourceFile, String sourceKey, String seedKey, String defVal) {
        try {

            if (context != null) {
                final SharedPreferences pref = context.getSharedPreferences(sourceFile, Context.MODE_PRIVATE);
                if (pref != null) {
                    final String encryptedValue = pref.getString(sourceKey, null);
                    if (encryptedValue != null) {
                        final String encodedSeed = pref.getString(seedKey, null);
                        if (encodedSeed != null) {
                            final byte[] cipherSeed = Base64.decode(encodedSeed, Base64.NO_WRAP);
                            if (cipherSeed != null) {
                                // The same package name that save passed to encrypt is passed
                                // here, together with the seed stored beside the value.
                                final String s = CipherUtils.decrypt(encryptedValue, context.getPackageName(), cipherSeed);
                                if (s != null) {
                                    // Trimming drops leading and trailing whitespace saved with
                                    // the value, and a value that is all whitespace reads back as
                                    // defVal.
                                    final String trimmed = s.trim();
                                    if (trimmed.length() > 0)
                                        return trimmed;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) { }
        return defVal;
    }
}
