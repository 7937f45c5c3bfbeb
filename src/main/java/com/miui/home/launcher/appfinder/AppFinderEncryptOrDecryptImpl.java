/*
 * Implements the app finder's global encrypt controller by decrypting an encrypted privacy host
 * with its IV through EncryptUtil; if either is null or empty it returns an empty string without
 * decrypting.
 */
package com.miui.home.launcher.appfinder;

import android.text.TextUtils;

import com.mi.appfinder.launcher.privacy.IGlobalEncryptController;
import com.miui.home.common.utils.EncryptUtil;

public class AppFinderEncryptOrDecryptImpl implements IGlobalEncryptController {

    @Override
    public String getGlobalPrivacyHost(String encryptHost, String iv) {
        String clearHost = "";
        if (!TextUtils.isEmpty(encryptHost) && !TextUtils.isEmpty(iv)) {
            clearHost = EncryptUtil.decrypt(encryptHost, iv);
        }
        return clearHost;
    }
}
