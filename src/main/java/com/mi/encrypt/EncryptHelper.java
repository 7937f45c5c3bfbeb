package com.mi.encrypt;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * Holds this process's AES session key and IV: encrypts and decrypts bodies with them and wraps
 * them for a server with its RSA public key.
 */
public class EncryptHelper {
    private static volatile EncryptHelper sInstance;

    private final byte[] mKey;
    private final byte[] mIv = new byte[16];
    private final String mKeyId;

    private EncryptHelper() throws Exception {
        mKey = AESUtil.generateSecretKey();
        new SecureRandom().nextBytes(mIv);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(mKey);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(String.format("%02x", digest[i]));
        }
        mKeyId = sb.toString();
    }

    public static EncryptHelper getInstance() {
        if (sInstance == null) {
            synchronized (EncryptHelper.class) {
                if (sInstance == null) {
                    try {
                        sInstance = new EncryptHelper();
                    } catch (Exception e) {
                        throw new IllegalStateException("no AES or SHA-256 provider", e);
                    }
                }
            }
        }
        return sInstance;
    }

    /** An id of the session key: the first 8 bytes of its SHA-256, in hex. */
    public String getAESKeyID() {
        return mKeyId;
    }

    /** The session key and IV, RSA-encrypted with the server's key, in Base64. */
    public String getEncryptedAESKey(RSAPublicKey publicKey) throws Exception {
        byte[] keyAndIv = new byte[mKey.length + mIv.length];
        System.arraycopy(mKey, 0, keyAndIv, 0, mKey.length);
        System.arraycopy(mIv, 0, keyAndIv, mKey.length, mIv.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.encodeToString(cipher.doFinal(keyAndIv), Base64.NO_WRAP);
    }

    public byte[] encrypt(byte[] content) throws Exception {
        return AESUtil.encrypt(content, mKey, mIv);
    }

    public byte[] decrypt(byte[] content) throws Exception {
        return AESUtil.decrypt(content, mKey, mIv);
    }
}
