/*
 * Tracks whether the assistant gesture is available by watching secure settings and recomputing on
 * each change. registerAssistObserver listens to the assistant setting and, on KDDI builds, also
 * to google_assist_enable, then triggers one update at once. Each update runs on a background
 * thread and stores the results that isSupportGoogleAssist and supportAssistantGesture return.
 * Until the first update finishes, both read false.
 */
package com.miui.home.recents;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.android.systemui.shared.recents.system.AssistManager;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.Application;
import com.miui.launcher.utils.LauncherUtils;

public class FsGestureAssistEnableHelper {
    private static final FsGestureAssistEnableHelper sInstance = new FsGestureAssistEnableHelper();

    private ContentObserver mAssistContentObserver;
    private ContentObserver mAssistEnableObserver;
    private boolean mIsAssistantAvailable;
    private boolean mIsSupportGoogleAssist;

    public static FsGestureAssistEnableHelper getInstance() {
        return sInstance;
    }

    private FsGestureAssistEnableHelper(){}

    public void registerAssistObserver(Context context) {
        if (context == null) {
            return;
        }
        if (mAssistContentObserver == null) {
            // The Handler is bound to the calling thread's looper, so change callbacks arrive on
            // that thread and are then posted to the background.
            mAssistContentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    updateAssistAvailable();
                }
            };
        }
        // Created only on KDDI builds, so the null checks later decide whether the extra setting
        // is watched and unregistered.
        if (mAssistEnableObserver == null && DeviceConfigs.IS_KDDI_BUILD) {
            mAssistEnableObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    updateAssistAvailable();
                }
            };
        }
        if (mAssistEnableObserver != null) {
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(
                    "google_assist_enable"), true, mAssistEnableObserver);
        }
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("assistant"),
                false, mAssistContentObserver);
        // Runs an update immediately, so the flags reflect current settings without waiting for a
        // change.
        mAssistContentObserver.onChange(false);
    }

    private void updateAssistAvailable() {
        BackgroundThread.post(() -> {
            final boolean isSupportGoogleAssist = AssistManager.getInstance(Application.getInstance()).isSupportGoogleAssist(LauncherUtils.getCurrentUserId());
            mIsSupportGoogleAssist = isSupportGoogleAssist;
            mIsAssistantAvailable = isSupportGoogleAssist;
            // On KDDI builds the gesture also needs google_assist_enable to be nonzero; an absent
            // setting reads as 0 and disables it.
            if (DeviceConfigs.IS_KDDI_BUILD) {
                mIsAssistantAvailable = isSupportGoogleAssist && (Settings.Secure.getInt(
                        Application.getInstance().getContentResolver(), "google_assist_enable", 0) != 0);
            }
        });
    }

    public void unRegisterAssistObserver(Context context) {
        if (context == null) {
            return;
        }
        context.getContentResolver().unregisterContentObserver(mAssistContentObserver);
        if (mAssistEnableObserver != null) {
            context.getContentResolver().unregisterContentObserver(mAssistEnableObserver);
        }
    }

    public boolean isSupportGoogleAssist() {
        return mIsSupportGoogleAssist;
    }

    public boolean supportAssistantGesture() {
        return mIsAssistantAvailable;
    }
}
