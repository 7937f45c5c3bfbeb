/*
 * Declares one hook that hands implementers a View as their new animate target.
 */
package com.miui.home.common.autolayout;

import android.view.View;

public interface GhostView {
    void updateAnimateTarget(View view);
}
