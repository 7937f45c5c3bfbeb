package com.miui.msa.internal.preinstall.v1;

import android.net.Uri;

/**
 * 加载ICON回调
 */
public interface ImageCallback {
    /**
     * 加载成功
     * @param uri Icon路径
     */
    void onImageLoadSuccess(String url, Uri uri);

    /**
     * 加载失败
     */
    void onImageLoadFailed(String url);
}
