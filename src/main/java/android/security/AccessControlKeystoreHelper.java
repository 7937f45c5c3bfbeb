/*
 * Computes an HMAC-SHA256 of a password string with a key held in AndroidKeyStore under a
 * caller-chosen alias, caching one initialized Mac per alias. encrypt builds the Mac on first use:
 * getSecretKey loads the stored key or creates one, trying StrongBox first and falling back to a
 * regular keystore key. resetPassword deletes the key and the cached Mac, so the next encrypt for
 * that alias creates a new key and gives different output. Failures are logged and come back as
 * null rather than as exceptions. disableEncryptByKeystore reads a global setting that controls
 * this path.
 */
package android.security;

import android.content.Context;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;
import android.util.Slog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

public class AccessControlKeystoreHelper {
    private static final String KEYSTORE_TYPE = "AndroidKeyStore";
    private static final String TAG = "AccessControlKeystoreHelper";
    /**
     * Size of the generated HMAC key, in bits.
     */
    private static final int KEY_SIZE = 128;
    public static final String ALIAS_APP_LOCK = "alias_app_lock";
    public static final String ALIAS_PRIVACY_PASSWORD = "alias_privacy_password";
    private KeyStore mKeystore;
    /**
     * Alias to initialized Mac; only successful inits are stored, so an alias whose init failed is
     * tried again on the next encrypt.
     */
    private final Map<String, Mac> mMacMap;

    public AccessControlKeystoreHelper() {
        // Keystore failures are only logged, so mKeystore may stay null; the other methods check
        // for that.
        initKeystore();
        mMacMap = new HashMap<>();
    }

    /**
     * Returns the 32-byte HMAC-SHA256 of the password's bytes in the platform default charset, or
     * null on failure; a null password throws inside the try and also yields null.
     */
    public byte[] encrypt(String alias, String password) {
        byte[] encryptResult = null;
        Slog.d(TAG, "encrypt " + alias);
        if (!mMacMap.containsKey(alias)) {
            initMac(alias);
        }
        Mac mac = mMacMap.get(alias);
        if (mac == null) {
            return encryptResult;
        }
        try {
            // doFinal resets the Mac to its initialized state, so the cached instance can be
            // reused on the next call.
            encryptResult = mac.doFinal(password.getBytes());
        } catch (Exception e) {
            Slog.e(TAG, "encrypt throw unknown exception: " + e);
        }
        return encryptResult;
    }

    /**
     * resetPassword also delete previous SecretKey
     *
     * @param alias the alias of Secret Key
     * @return null byte array
     */
    public byte[] resetPassword(String alias) {
        Slog.d(TAG, "resetPassword " + alias);
        // If deleteEntry throws, the remove below is skipped and the cached Mac for the alias is
        // kept.
        try {
            if (mKeystore != null) {
                mKeystore.deleteEntry(alias);
            }
            mMacMap.remove(alias);
        } catch (java.security.KeyStoreException e) {
            Slog.e(TAG, "resetPassword " + e);
        } catch (Exception e) {
            Slog.e(TAG, "resetPassword throw unknown exception: " + e);
        }
        return null;
    }

    private void initKeystore() {
        if (mKeystore == null) {
            try {
                mKeystore = KeyStore.getInstance(KEYSTORE_TYPE);
                // AndroidKeyStore is loaded with a null stream; there is no file or password to
                // supply.
                mKeystore.load(null);
            } catch (java.security.KeyStoreException | CertificateException | IOException
                    | NoSuchAlgorithmException e) {
                Slog.e(TAG, "init keystore exception: " + e);
            } catch (Exception e) {
                Slog.e(TAG, "init keystore throw unknown exception: " + e);
            }
        }
    }

    private void initMac(String alias) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKey secretKey = getSecretKey(alias);
            // A null key from getSecretKey makes init throw; that is caught and logged, and
            // nothing is stored.
            mac.init(secretKey);
            mMacMap.put(alias, mac);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Slog.e(TAG, "initMac: ", e);
        } catch (Exception e) {
            Slog.e(TAG, "initMac throw unknown exception: ", e);
        }
        // Logged whether or not the init succeeded.
        Slog.d(TAG, "initMac " + alias);
    }

    private SecretKey getSecretKey(String alias) {
        try {
            // A stored key is reused; an alias with no key, or a null keystore, leads to creating
            // one with StrongBox requested.
            if ((mKeystore != null) && mKeystore.containsAlias(alias)) {
                Slog.d(TAG, "getSecretKey " + alias);
                // Keystore keys take no password, hence null.
                return (SecretKey) mKeystore.getKey(alias, null);
            } else {
                return createSecretKey(alias, true);
            }
        } catch (java.security.KeyStoreException | NoSuchAlgorithmException
                | UnrecoverableKeyException e) {
            Slog.e(TAG, "getSecretKey: " + e);
        } catch (Exception e) {
            Slog.e(TAG, "getSecretKey throw unknown exception: ", e);
        }
        return null;
    }

    private SecretKey createSecretKey(String alias, boolean isStrongBoxBacked) {
        Slog.i(TAG, "createSecretKey " + alias + " " + isStrongBoxBacked);
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("HmacSHA256", KEYSTORE_TYPE);
            KeyGenParameterSpec parameterSpec = buildKeyGenParameterSpec(alias, isStrongBoxBacked);
            keyGenerator.init(parameterSpec);
            return keyGenerator.generateKey();
        } catch (StrongBoxUnavailableException e) {
            return createSecretKey(alias, false);
        } catch (NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException e) {
            Slog.e(TAG, "createSecretKey: " + e);
        } catch (Exception e) {
            Slog.e(TAG, "createSecretKey: unknown exception " + e);
        }

        return null;
    }

    private KeyGenParameterSpec buildKeyGenParameterSpec(String alias, boolean isStrongBoxBacked) {
        Slog.i(TAG, "buildKeyGenParameterSpec " + isStrongBoxBacked);
        // The alias names the keystore entry, so the generated key is stored under it and found by
        // containsAlias next time.
        return new KeyGenParameterSpec.Builder(alias, getPurposes()).setKeySize(KEY_SIZE)
                .setIsStrongBoxBacked(isStrongBoxBacked).build();
    }

    private int getPurposes() {
        // HMAC use depends on the SIGN and VERIFY flags; the flags are combined bitwise.
        return KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY;
    }

    public boolean disableEncryptByKeystore(Context context) {
        // True only when the global value is 0; a missing setting defaults to 1 and gives false.
        return Settings.Global.getInt(context.getContentResolver(),
                "encrypt_by_keystore", 1) == 0;
    }
}
