package com.miui.home.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;

import com.miui.home.common.MiuiHomeLog;

import java.security.MessageDigest;

/**
 * Implement APK signature extraction and verification based on context and packageName.
 */
public class SignatureUtils {
    /**
     * Get the SHA-256 fingerprint of the specified package.
     *
     * @param context     Context object
     * @param packageName Package name
     * @return SHA-256 fingerprint string
     */
    public static String getSHA256Fingerprint(Context context, String packageName) {
        // Every failure path returns an empty string instead of null, so callers can call equals
        // directly.
        if (context == null || packageName == null) {
            return "";
        }

        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return "";
            }

            // A package that is not installed throws NameNotFoundException, which the outer catch
            // maps to an empty string.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo == null) {
                return "";
            }

            return getSHA256FingerprintFromSigningInfo(signingInfo);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Get the SHA-256 fingerprint from SigningInfo.
     *
     * @param signingInfo SigningInfo object
     * @return SHA-256 fingerprint string
     */
    private static String getSHA256FingerprintFromSigningInfo(SigningInfo signingInfo) {
        if (signingInfo == null) {
            return "";
        }

        try {
            // Multiple signers are only logged and still yield a fingerprint.
            if (signingInfo.hasMultipleSigners()) {
                MiuiHomeLog.log("Signature", "Multiple signers detected");
            }

            // An empty signer array throws on index 0, and the catch below turns that into an
            // empty string.
            android.content.pm.Signature[] signatures = signingInfo.getApkContentsSigners();
            // Only the first current signer is hashed, so with multiple signers the fingerprint
            // reflects just that one.
            byte[] signatureBytes = signatures[0].toByteArray();

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] sha256Bytes = digest.digest(signatureBytes);

            return bytesToHex(sha256Bytes);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Convert byte array to colon-separated hexadecimal string.
     *
     * @param bytes Byte array
     * @return Formatted hexadecimal string
     */
    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, and single digits are padded
            // to two; 0x0A becomes "0A".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex.toUpperCase());

            // Output looks like "AB:0C:...", with no trailing colon; a 32-byte digest gives 95
            // characters.
            if (i != bytes.length - 1) {
                builder.append(':');
            }
        }
        return builder.toString();
    }

    /**
     * Verify if the signature of the application matches the expected value.
     *
     * @param context             Context object
     * @param packageName         Package name
     * @param expectedFingerprint Expected SHA-256 fingerprint
     * @return true if the signature is matched, otherwise false
     */
    public static boolean verifyAppSignature(Context context, String packageName, String expectedFingerprint) {
        if (context == null || packageName == null || expectedFingerprint == null) {
            return false;
        }

        String actualFingerprint = getSHA256Fingerprint(context, packageName);
        // Comparison is exact and case-sensitive, so expectedFingerprint must use uppercase and
        // colons. An empty expected value matches a failed lookup.
        return actualFingerprint.equals(expectedFingerprint);
    }
}
