/*
 * Caches the two one-handed mode secure settings as booleans and uses them to choose between
 * stopping and starting the mode through MiuiSystemUiProxyWrapper. The cache is read at
 * construction, at registration and on every change of either setting. Callers register and
 * unregister the observer themselves; outside that window the flags keep their last read values.
 */
package com.miui.home.recents;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Follows the one-handed mode settings (enabled, activated) and turns the mode on or off through
 * the shell when the gesture asks for it.
 */
public class OneHandedModeInputConsumer {
    private final ContentResolver mResolver;
    private boolean mEnabled;
    private boolean mActive;
    /**
     * Changes are delivered on the main looper, so the cached flags are updated on the main
     * thread.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            readSettings();
        }
    };

    public OneHandedModeInputConsumer(Context context) {
        mResolver = context.getContentResolver();
        readSettings();
    }

    public void registerOneHandModeObserver() {
        mResolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ONE_HANDED_MODE_ENABLED),
                false, mObserver);
        mResolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ONE_HANDED_MODE_ACTIVATED),
                false, mObserver);
        // Re-read because a setting may have changed between the constructor and registration,
        // when nothing was listening.
        readSettings();
    }

    public void unregisterOneHandModeObserver() {
        // One call drops both registrations, since both use the same observer.
        mResolver.unregisterContentObserver(mObserver);
    }

    public boolean isOneHandedModeEnabled() {
        return mEnabled;
    }

    public boolean isOneHandedModeActive() {
        return mActive;
    }

    /** An active mode is stopped; otherwise an enabled mode is started. */
    public void startOrStopOneHandMode(Context context, float currentX, float currentY) {
        // Active wins, so an enabled and active mode is stopped; with neither flag set nothing
        // happens.
        if (mActive) {
            MiuiSystemUiProxyWrapper.INSTANCE.stopOneHandedMode();
        } else if (mEnabled) {
            MiuiSystemUiProxyWrapper.INSTANCE.startOneHandedMode();
        }
    }

    private void readSettings() {
        // A missing setting reads as 0; only the value 1 counts as on.
        mEnabled = Settings.Secure.getInt(mResolver, Settings.Secure.ONE_HANDED_MODE_ENABLED, 0) == 1;
        mActive = Settings.Secure.getInt(mResolver, Settings.Secure.ONE_HANDED_MODE_ACTIVATED, 0) == 1;
    }
}
