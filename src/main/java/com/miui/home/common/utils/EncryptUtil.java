/*
 * Provides two independent helpers: a lowercase hex MD5 digest of a string, and a symmetric pair
 * that AES-CBC encrypts text to a single-line Base64 string and decrypts it back. Both AES methods
 * read the same string resource as key bytes and take the IV from the caller, so a value decrypts
 * only with the same IV that encrypted it. Every failure the methods catch ends as an empty string
 * rather than an exception.
 */
package com.miui.home.common.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.miui.home.common.ContextProvider;
import com.miui.home.data.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    public static String hexMD5(String plain) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(plain.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff"
                // instead of "ffffffff"; single digits are left-padded, e.g. 0x0A gives "a" then
                // "0a", keeping the 16-byte digest at 32 characters.
                String hex = Integer.toHexString(aDigest&0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /*
     * 使用AES-CBC加密模式，key取自资源 secret_key。
     */
    public static String encrypt(String iv, String input) {
        String key = ContextProvider.INSTANCE.getAppContext().getResources().getString(R.string.secret_key);
        // The resource string's bytes are the AES key, so they must be 16, 24 or 32 bytes long;
        // any other length ends in InvalidKeyException and an empty result.
        byte[] raw = key.getBytes();
        // CBC needs a 16-byte IV; any other length throws InvalidAlgorithmParameterException,
        // which is caught below.
        byte[] ivParameter = iv.getBytes();
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(ivParameter);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(input.getBytes());
            // Base64.DEFAULT inserts line breaks, so CR and LF are stripped to keep the result on
            // one line.
            return Base64.encodeToString(encrypted, Base64.DEFAULT).replaceAll("[\r\n]", "");
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException |
                InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /*
     * 使用AES-CBC解密模式，key取自资源 secret_key。
     */
    public static String decrypt(String iv, String input) {
        String key = ContextProvider.INSTANCE.getAppContext().getResources().getString(R.string.secret_key);
        byte[] raw = key.getBytes();
        byte[] ivParameter = iv.getBytes();
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(ivParameter);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            // Undoes the Base64 step of encrypt before the cipher runs.
            byte[] encrypted1 = Base64.decode(input, Base64.DEFAULT);//先用base64解密
            // Ciphertext whose length is not a multiple of 16 throws IllegalBlockSizeException,
            // and a mismatched key or IV typically fails the padding check; both end in an empty
            // string.
            byte[] original = cipher.doFinal(encrypted1);
            return new String(original);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException |
                InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
