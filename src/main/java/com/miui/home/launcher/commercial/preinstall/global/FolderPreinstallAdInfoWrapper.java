/*
 * Wraps one PreinstallAdInfo so folder code can read its icon URI, package name and title through
 * getters that return null when no ad was wrapped. The package-private getOriginalAd hands the raw
 * object back to the manager for reporting views, clicks and dislikes.
 */
package com.miui.home.launcher.commercial.preinstall.global;

import android.net.Uri;
import android.text.TextUtils;

import com.miui.msa.preinstall.v1.PreinstallAdInfo;

public class FolderPreinstallAdInfoWrapper {

    private final PreinstallAdInfo mOriginalAd;

    FolderPreinstallAdInfoWrapper(PreinstallAdInfo ad) {
        mOriginalAd = ad;
    }

    PreinstallAdInfo getOriginalAd() {
        return mOriginalAd;
    }

    public Uri getIconUri() {
        if (mOriginalAd == null) {
            return null;
        }
        String iconUri = mOriginalAd.getIconUri();
        // A null or empty icon string gives null rather than an empty Uri.
        if (TextUtils.isEmpty(iconUri)) {
            return null;
        }
        return Uri.parse(iconUri);
    }

    public String getPackageName() {
        if (mOriginalAd == null) {
            return null;
        }
        return mOriginalAd.getPackageName();
    }

    public String getTitle() {
        if (mOriginalAd == null) {
            return null;
        }
        return mOriginalAd.getTitle();
    }
}
