/*
 * Folder animation controller that uses one spring response for preview open, grid items and
 * close, chosen by device animation tier, with a fixed title damping and no per-item grid delay.
 */
package com.miui.home.launcher.folder;

import com.miui.home.launcher.FolderCling;
import com.miui.home.launcher.Launcher;
import com.miui.home.common.utils.DeviceLevelUtils;

public class FolderAnimControllerPre extends FolderAnimController {

    private float BASE_RESPONSE = 0.3f;
    private float DAMPING_NORMAL = 0.9f;

    public FolderAnimControllerPre(FolderCling folderCling, Launcher launcher) {
        super(folderCling, launcher);
    }

    @Override
    protected void initAnimRate() {
        // The checks are independent, so when more than one tier check is true the last one wins;
        // with none true the response stays 0.3.
        if (DeviceLevelUtils.isHighAnimationRate()) {
            BASE_RESPONSE = 0.32f;
        }
        if (DeviceLevelUtils.isMiddleAnimationRate()) {
            BASE_RESPONSE = 0.28f;
        }
        if (DeviceLevelUtils.isLowAnimationRate()) {
            BASE_RESPONSE = 0.25f;
        }
    }


    @Override
    protected float getPreViewOpenResponse(int duration) {
        return BASE_RESPONSE;
    }

    @Override
    protected float getTitleDamping() {
        return DAMPING_NORMAL;
    }

    @Override
    protected float getGridViewResponse(int index) {
        return BASE_RESPONSE;
    }

    /**
     * Zero delay makes all grid items start together.
     */
    @Override
    protected long getGridItemDelay(long delayBase) {
        return 0;
    }

    @Override
    protected float getClosePreviewResponse() {
        return BASE_RESPONSE;
    }

}
