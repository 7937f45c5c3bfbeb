/*
 * Launcher-side overlay for the assistant that splits its work between a drag helper and an
 * installer, both built from the client in setClient. Overlay callbacks such as scroll end,
 * progress updates, calls, invokes and service state go to the base class first, where it has
 * them, and then to the drag helper. Widget install requests go to the installer. setClient must
 * run before any method that uses these helpers.
 */
package com.miui.home.launcher.overlay.assistant;

import android.os.Bundle;
import android.util.Log;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.overlay.LauncherOverlay;
import com.miui.home.launcher.overlay.LauncherOverlayMIUI;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.overlay.client.LauncherClient;

public class AssistantLauncherOverlay extends LauncherOverlayMIUI {
    private AssistantDragOverlay mDragOverlay;
    private AssistantInstallOverlay mInstaller;
    /**
     * Set to true once the scroll-blur request has been sent; here it is only read for the log
     * line in onOverlayScrollEnd.
     */
    private boolean mHomeSupportBlur = false;

    public AssistantLauncherOverlay(BaseLauncher baseLauncher) {
        super(baseLauncher);
    }

    public void setClient(LauncherClient launcherClient) {
        super.setClient(launcherClient);
        // Both helpers are rebuilt on every setClient, so they always wrap the most recent client.
        mDragOverlay = new AssistantDragOverlay(mLauncher, launcherClient);
        mInstaller = new AssistantInstallOverlay(launcherClient);
    }

    public void setDragCallback(AssistantDragCallback callback) {
        mDragOverlay.setDragCallback(callback);
    }

    public void setLauncherOverlay(LauncherOverlay launcherOverlay) {
        // Registers the overlay with the launcher and then asks the overlay service to enable
        // scroll blur.
        mLauncher.setAssistantOverlay(launcherOverlay);
        setAssistantScrollBlur();
    }

    public void onOverlayScrollEnd(float offset) {
        super.onOverlayScrollEnd(offset);
        mDragOverlay.onOverlayScrollEnd(offset);
        StringBuilder sb = new StringBuilder();
        sb.append("onOverlayScrollEnd HomeSupportBlur = ");
        sb.append(mHomeSupportBlur);
        sb.append(", PAScrollBlurState = ");
        sb.append(mDragOverlay == null ? "null" : Integer.valueOf(mDragOverlay.getPAScrollBlurState()));
        sb.append(", PAScrollBlur = ");
        sb.append(mLauncher == null ? "null" : Boolean.valueOf(mLauncher.getPAScrollBlur()));
        Log.i("AssistantLauncherOverlay", sb.toString());
    }

    public Bundle onOverlayCall(String action, String tag, Bundle data) {
        return mDragOverlay.onOverlayCall(action, tag, data);
    }

    public void onOverlayInvoke(String action, String tag, Bundle data) {
        mDragOverlay.onOverlayInvoke(action, tag, data);
    }

    public void onServiceStateChanged(boolean connected) {
        super.onServiceStateChanged(connected);
        mDragOverlay.onServiceStateChanged(connected);
    }

    public void hideOverlay(int animationType) {
        if (mClient != null) {
            // While a drag that started from the assistant is in progress, animation type 2
            // replaces the requested type.
            mClient.hideOverlay(mLauncher.getDragController().isDraggingFromAssistant() ? 2 : animationType);
        }
    }

    public int requestInstallApp(ItemInfo app, boolean isShowWarnDialog, Bundle bundle) {
        return mInstaller.requestInstall(app, isShowWarnDialog, bundle);
    }

    public void onOverlayUpdate(int progress, int fade) {
        super.onOverlayUpdate(progress, fade);
        mDragOverlay.onOverlayUpdate(progress, fade);
    }

    private void setAssistantScrollBlur() {
        // Without a client nothing is sent, and mHomeSupportBlur stays false.
        if (mClient != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("scroll_blur", true);
            mHomeSupportBlur = true;
            mClient.invokeOverlay("pa_scroll_blur", null, bundle);
        }
    }

    public void scrollToEnd() {
        mClient.invokeOverlay("scroll_to_end", null, null);
    }
}
