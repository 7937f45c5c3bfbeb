/*
 * Gives landscape vertical ratios. The top ratio comes from a static relay-support flag, the
 * device type and the predicted split mode, while the bottom and gap ratios are constants.
 */
package com.miui.home.recents.layoutconfig;

import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.recents.RecentsSoscController;
import com.miui.home.recents.views.TaskStackViewsAlgorithmVertical;

public class TaskVerticalLayoutWhenLandscapeConfig implements TaskStackViewsAlgorithmVertical.IVerticalLayoutConfig {
    @Override
    public float getTopRatio(boolean isMultiWindowMode, int index) {
        if(ApplicationConfig.sIsSupportRelayInRecents) {
            // The relay flag is checked first, so when it is set the fold and half-split checks
            // are skipped: fold devices get 0.30 and others 0.29.
            return DeviceTypeUtils.IS_FOLD_DEVICE ? 0.30f : 0.29f;
        } else {
            // This is reached only when relay is off. A fold device not predicted to be in
            // half-split mode gets -0.02, and every other case gets 0.22.
            if (DeviceTypeUtils.IS_FOLD_DEVICE && !RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode()) {
                return -0.02f;
            } else {
                return 0.22f;
            }
        }
    }

    @Override
    public float getBottomRatio() {
        return 0.5f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.8f;
    }
}
