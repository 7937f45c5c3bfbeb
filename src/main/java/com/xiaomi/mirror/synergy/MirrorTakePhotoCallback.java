/*
 * Callback reporting a photo path and whether taking the photo succeeded.
 */
package com.xiaomi.mirror.synergy;

public interface MirrorTakePhotoCallback {
    void onTakePhotoChanged(String photoPath, boolean isSuccess);
}
