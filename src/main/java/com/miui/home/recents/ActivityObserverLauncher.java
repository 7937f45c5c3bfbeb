/*
 * Nests a callback whose resume and destroy hooks both default to doing nothing, each receiving an
 * Intent.
 */
package com.miui.home.recents;

import android.content.Intent;

public interface ActivityObserverLauncher {

    interface ActivityObserverCallback {
        default void activityResumed(Intent intent) {
        }

        default void activityDestroyed(Intent intent) {
        }
    }

}
