/*
 * Wraps javax.crypto for AES in CBC mode with PKCS5 padding. encrypt and decrypt take raw key and
 * IV bytes and build a new Cipher on every call, so calls share no state. generateSecretKey
 * returns the encoded bytes of a fresh random 256-bit key. The key must be 16, 24 or 32 bytes and
 * the IV 16 bytes, or init throws.
 */
package com.mi.encrypt;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    public static byte[] encrypt(byte[] content, byte[] keyBytes, byte[] ivBytes) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        // Padding always adds 1 to 16 bytes, so 20 bytes of input become 32, and 16 bytes also
        // become 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(content);
    }

    /**
     * doFinal throws if the input length is not a multiple of 16 or the padding does not check
     * out, for example after a wrong key or IV.
     */
    public static byte[] decrypt(byte[] content, byte[] keyBytes, byte[] ivBytes) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(content);
    }
    public static byte[] generateSecretKey() throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256);
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey.getEncoded();
    }
}
