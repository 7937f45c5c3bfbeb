/*
 * Starts a ripple from a view across the icons currently shown. In the normal state it covers the
 * open folder, or else the workspace and hotseats; in the all-apps state it covers the apps view;
 * in other states it does nothing. Each icon gets an offset along the direction from the origin to
 * the icon. The offset gets smaller with distance compared with screen width, plus a random
 * jitter, and the delay grows as the icon gets further away. After the delay, each foreground
 * layer is animated toward translation 0 with spring settings that depend on its index.
 */
package com.miui.home.launcher.graphics.drawable;

import android.view.View;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.FolderCling;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.hotseats.HotSeats;

import java.util.List;

public class SpringLayerWaveController {
    private final Launcher mLauncher;
    private final Workspace mWorkspace;
    private final HotSeats mHotSeats;
    private final FolderCling mFolderCling;
    private final AllAppsContainerView mAppsView;

    /**
     * This buffer is reused by every call, so the origin center is read out before the icon
     * positions overwrite it.
     */
    private static final int[] LOCATION = new int[2];

    public SpringLayerWaveController(Launcher launcher) {
        mLauncher = launcher;
        mWorkspace = launcher.getWorkspace();
        mHotSeats = launcher.getHotSeats();
        mFolderCling = launcher.getFolderCling();
        mAppsView = launcher.getAppsView();
    }

    public void startWaveAnimation(View view, int delay) {
        if (mLauncher.isInState(LauncherState.NORMAL)) {
            if (mLauncher.isFolderShowing()) {
                startWaveAnimation(view, delay, mFolderCling);
            } else {
                startWaveAnimation(view, delay, mWorkspace, mHotSeats);
            }
        } else if (mLauncher.isInState(LauncherState.ALL_APPS)) {
            startWaveAnimation(view, delay, mAppsView);
        }
    }

    private void startWaveAnimation(View origin, int delay, ShortcutIcon.ShortcutIconContainer... containers) {
        // Window coordinates let icons in different containers be compared with one origin.
        origin.getLocationInWindow(LOCATION);
        int originCenterX = LOCATION[0] + origin.getWidth() / 2;
        int originCenterY = LOCATION[1] + origin.getHeight() / 2;

        for (ShortcutIcon.ShortcutIconContainer container : containers) {
            List<ShortcutIcon> shortcutIcons = container.getCurrentShowShortcutIcons();
            // Containers that return a null or empty list are skipped.
            if (shortcutIcons != null && shortcutIcons.size() > 0) {
                for (ShortcutIcon shortcutIcon : shortcutIcons) {
                    startWaveAnimation(originCenterX, originCenterY, shortcutIcon, delay);
                }
            }
        }
    }

    private void startWaveAnimation(int originCenterX, int originCenterY, ShortcutIcon shortcutIcon, int delay) {
        LayerAdaptiveIconDrawable adaptiveIconDrawable = shortcutIcon.getLayerAdaptiveIconDrawable();
        if (adaptiveIconDrawable == null) return;
        shortcutIcon.getLocationInWindow(LOCATION);

        int dx = LOCATION[0] + shortcutIcon.getWidth() / 2 - originCenterX;
        int dy = LOCATION[1] + shortcutIcon.getHeight() / 2 - originCenterY;
        int distance = Utilities.calcDistance(dx, dy);
        // An icon centered on the origin is skipped, and this also avoids dividing by zero below.
        if (distance == 0) return;

        // For example, with screen width 1000 and distance 250, the base is 1-0.25=0.75, and the
        // jitter adds up to 0.2. A distance at or beyond the screen width leaves only the jitter.
        float normalizedDistance = (float) ((distance < 0 ? -1 : 1) * (1.0f - Math.min(1.0f, (1.0f * Math.abs(distance)) / ((float) DeviceConfig.getScreenWidth()))) + Math.random() * 0.2);
        // Icons further away start later. For example, normalized 0.75 with delay 0 adds
        // 0.25*350=87.5 ms before bounding.
        float adjustedDelay = Utilities.boundToRangeAnimatorParams(delay + Math.abs(1.0f - normalizedDistance) * 0.35f * 1000.0f);
        // For example, with dx=150, dy=200, distance 250 and normalized 0.75, simFactor is 3.9,
        // which gives offsets 585 and 780 before bounding.
        float simFactor = normalizedDistance * 1300 / distance;
        float offsetX = Utilities.boundToRangeAnimatorParams(dx * simFactor);
        float offsetY = Utilities.boundToRangeAnimatorParams(dy * simFactor);

        // The action is posted on the icon's own view, and the layer list is read only when it
        // runs, after adjustedDelay milliseconds.
        shortcutIcon.postDelayed(() -> {
            for (LayerAdaptiveIconDrawable.Layer layer : adaptiveIconDrawable.getForegroundLayers()) {
                float animIndex = layer.getAnimationIndex();
                // For example, index 2 gives stiffness 0.79 and damping 0.6.
                float stiffness = 0.95f + (-0.08f * animIndex);
                float dampingRatio = 0.5f + (animIndex * 0.05f);
                layer.animateToTranslationX(0, stiffness, dampingRatio, offsetX);
                layer.animateToTranslationY(0, stiffness, dampingRatio, offsetY);
            }
        }, (int) adjustedDelay);
    }
}
