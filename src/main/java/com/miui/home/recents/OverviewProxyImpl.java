package com.miui.home.recents;

import android.os.Bundle;
import android.util.Log;

import com.android.systemui.shared.recents.IOverviewProxy;
import com.miui.home.launcher.laptop.LaptopSmallWindowProxyWrapper;
import com.miui.home.recents.util.Executors;

/**
 * The binder that TouchInteractionService hands to SystemUI. SystemUI's calls arrive on binder
 * threads and are carried out on the main thread: the proxies in the initialize bundle go to the
 * wrappers, the rest to the service's overview, state-flag, assistant and taskbar hooks.
 */
public class OverviewProxyImpl extends IOverviewProxy.Stub {
    private static final String TAG = "OverviewProxyImpl";
    private final TouchInteractionService mService;

    public OverviewProxyImpl(TouchInteractionService service) {
        mService = service;
    }

    @Override
    public void onInitialize(Bundle params) {
        Executors.MAIN_EXECUTOR.execute(() -> {
            Log.d(TAG, "onInitialize");
            MiuiSystemUiProxyWrapper.INSTANCE.setProxyByBundle(params);
            LaptopSmallWindowProxyWrapper.getInstance().setProxyByBundle(params);
            mService.updateAssistantOverridesRequested();
        });
    }

    /** Does nothing until the user has unlocked, as the command helper is built only then. */
    @Override
    public void onOverviewShown(boolean triggeredFromAltTab) {
        Executors.MAIN_EXECUTOR.execute(() -> {
            OverviewCommandHelper helper = mService.getOverviewCommandHelper();
            if (helper != null) {
                helper.onOverviewShown(triggeredFromAltTab);
            }
        });
    }

    @Override
    public void onSystemUiStateChanged(long stateFlags) {
        Executors.MAIN_EXECUTOR.execute(() -> {
            mService.setSystemUiStateFlags(stateFlags);
            mService.onSystemUiFlagsChanged();
        });
    }

    /** The only override the launcher requests is circle to search. */
    @Override
    public void onAssistantOverrideInvoked(int invocationType) {
        Log.d(TAG, "onAssistantOverrideInvoked " + invocationType);
        Executors.MAIN_EXECUTOR.execute(mService::readyToStartCtS);
    }

    @Override
    public void onDisplayAddSystemDecorations(int displayId) {
        Executors.MAIN_EXECUTOR.execute(() -> {
            TaskbarManager taskbarManager = mService.getTaskbarManager();
            if (taskbarManager != null) {
                taskbarManager.onDisplayAddSystemDecorations(displayId);
            }
        });
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        Executors.MAIN_EXECUTOR.execute(() -> {
            TaskbarManager taskbarManager = mService.getTaskbarManager();
            if (taskbarManager != null) {
                taskbarManager.onDisplayRemoved(displayId);
            }
        });
    }

    @Override
    public void onDisplayRemoveSystemDecorations(int displayId) {
        Executors.MAIN_EXECUTOR.execute(() -> {
            TaskbarManager taskbarManager = mService.getTaskbarManager();
            if (taskbarManager != null) {
                taskbarManager.onDisplayRemoveSystemDecorations(displayId);
            }
        });
    }
}
