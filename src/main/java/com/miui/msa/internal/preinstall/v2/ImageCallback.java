/*
 * Receives the outcome of an image load for a URL.
 */
package com.miui.msa.internal.preinstall.v2;

import android.net.Uri;

public interface ImageCallback {
    void onImageLoadSuccess(String url, Uri uri);

    void onImageLoadFailed(String url);
}
