package com.miui.msa.global.guessyoulike.v1;

import android.net.Uri;

/** Stand-in for the ad SDK's icon load callback (not served). */
public interface GlobalImageCallback {
    void onImageLoadSuccess(String url, Uri uri);

    void onImageLoadFailed(String url);
}
