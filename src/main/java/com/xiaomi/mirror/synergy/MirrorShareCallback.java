/*
 * Callback receiving state changes of a mirror share as a message string.
 */
package com.xiaomi.mirror.synergy;

public interface MirrorShareCallback {
    void onStateChanged(String message);
}
