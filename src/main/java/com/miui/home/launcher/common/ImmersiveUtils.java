/*
 * On Android V and later, when the gesture line is not shown, lifts a view's content by the
 * navigation bar height, either as bottom padding or as the bottom margin of given layout params.
 */
package com.miui.home.launcher.common;

import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.DeviceConfig;
import com.miui.launcher.utils.SdkVersion;

public class ImmersiveUtils {
    public static void avoidNavbarByPadding(View view){
        if (SdkVersion.ATLEAST_V) {
            if (view != null && !DeviceConfig.isShowGestureLine()) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), Utilities.getNavigationBarHeight(view.getContext()));
            }
        }
    }

    public static <T extends ViewGroup.MarginLayoutParams> void avoidNavbarByMargin(T mT, View view){
        if (SdkVersion.ATLEAST_V) {
            if (view != null && mT != null && !DeviceConfig.isShowGestureLine()) {
                // Overwrites any existing bottom margin; setLayoutParams makes the view lay out
                // again with it.
                mT.bottomMargin = Utilities.getNavigationBarHeight(view.getContext());
                view.setLayoutParams(mT);
            }
        }
    }
}
