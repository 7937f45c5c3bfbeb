/*
 * Supplies spring response and damping values for folder open and close animations through
 * protected hooks. initAnimRate picks a single response from the device's animation-rate tier. The
 * preview-open, grid and close-preview getters all return that same value, the title damping stays
 * fixed at 0.90, and grid items get no extra delay.
 */
package com.miui.home.folder;

import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.temp_business_api.ILauncher;

/**
 * 按设备动画速率提供文件夹打开、关闭动画参数
 */
public class FolderAnimControllerPre extends FolderAnimController {
    public FolderAnimControllerPre(Folder parent, ILauncher launcher) {
        super(parent,launcher);
    }

    /**
     * 动画速率
     */
    private float BASE_RESPONSE = 0.30f;
    private float DAMPING_NORMAL = 0.90f;

    /**
     * The three tier checks are not exclusive. If several report true, the last match wins; if
     * none does, the 0.30 default stays.
     */
    protected void initAnimRate() {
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

    protected float getPreViewOpenResponse(int index) {
        return BASE_RESPONSE;
    }

    protected float getTitleDamping() {
        return DAMPING_NORMAL;
    }

    protected float getGridViewResponse(int index) {
        return BASE_RESPONSE;
    }

    protected float getClosePreviewResponse() {
        return BASE_RESPONSE;
    }

    protected long getGridItemDelay(long baseDelay) {
        // The base delay is ignored, so every grid item starts at once.
        return 0;
    }

}
