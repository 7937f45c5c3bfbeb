/*
 * Wraps a PreinstallAdInfo, which may be null, and exposes its package name, title and icon URI.
 * Each getter returns null when no ad is held, so callers never touch the wrapped object directly.
 */
package com.miui.home.folder.commercial.preinstall.global;

import android.net.Uri;
import android.text.TextUtils;

import com.miui.msa.preinstall.v1.PreinstallAdInfo;

public class FolderPreinstallAdInfoWrapper {
    private final PreinstallAdInfo mOriginalAd;

    public FolderPreinstallAdInfoWrapper(PreinstallAdInfo originalAd){
        mOriginalAd = originalAd;
    }

    public PreinstallAdInfo getOriginalAd() {
        return mOriginalAd;
    }

    /**
     * A null or empty icon string gives null instead of being parsed, so callers receive either a
     * parsed Uri or nothing.
     */
    public Uri getIconUri() {
        if (mOriginalAd == null) {
            return null;
        }
        String iconUri = mOriginalAd.getIconUri();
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
