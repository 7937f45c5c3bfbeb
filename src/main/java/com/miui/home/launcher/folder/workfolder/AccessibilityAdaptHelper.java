/*
 * Lets a whole row stand in for an inner control for accessibility services. The inner view is
 * hidden from accessibility, and the row gets a content description and a delegate that advertises
 * a click and forwards it. AccessibilityConfig supplies the per-control parts: node info, click
 * handling and description text. The switch variant reports a checkable Switch that carries the
 * button's current checked state and turns a click into performClick on the button.
 */
package com.miui.home.launcher.folder.workfolder;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import miuix.slidingwidget.widget.SlidingButton;

public class AccessibilityAdaptHelper {

    public static <T extends View> void setItemViewAccessibilityDelegate(View accessibilityItemView,
                                                                         String contentDescription,
                                                                         T targetView,
                                                                         AccessibilityConfig<T> config) {

        // A null row or target only logs and returns, leaving any earlier delegate in place;
        // config is not checked for null.
        if (accessibilityItemView == null) {
            Log.e("AccessibilityAdaptHelper", "setItemViewAccessibilityDelegate, accessibilityItemView is null");
            return;
        }

        if (targetView == null) {
            Log.e("AccessibilityAdaptHelper", "setItemViewAccessibilityDelegate, targetView is null");
            return;
        }

        // The target is removed from the accessibility tree so that services meet one item, the
        // row, rather than two.
        targetView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        accessibilityItemView.setContentDescription(config.buildContentDescription(targetView, contentDescription));
        accessibilityItemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Click is always advertised, and configureNodeInfo runs afterwards so it can
                // change or add to the node.
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
                config.configureNodeInfo(info, targetView);
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // The default handling runs first. Only when it returns false does ACTION_CLICK go
                // to the config, and any other action returns false.
                if (super.performAccessibilityAction(host, action, args)) {
                    return true;
                }

                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    config.handleClickAction(targetView);
                    return true;
                }

                return false;
            }
        });
    }

    public static void setSwitchItemViewAccessibility(View accessibilityItemView,
                                                      String contentDescription,
                                                      SlidingButton targetSlidingButton) {
        setItemViewAccessibilityDelegate(accessibilityItemView, contentDescription, targetSlidingButton,
                new AccessibilityConfig<SlidingButton>() {

                    @Override
                    public void configureNodeInfo(AccessibilityNodeInfo info, SlidingButton targetView) {
                        info.setCheckable(true);
                        // The checked state is read each time the node is built, so it follows the
                        // button.
                        info.setChecked(targetView.isChecked());
                        // Reporting the Switch class makes services describe the row as a switch.
                        info.setClassName("android.widget.Switch");
                    }

                    @Override
                    public void handleClickAction(SlidingButton targetView) {
                        targetView.performClick();
                    }

                    @Override
                    public String buildContentDescription(SlidingButton targetView, String baseDescription) {
                        // The description passes through unchanged.
                        return baseDescription;
                    }
                });
    }

    public interface AccessibilityConfig<T extends View> {
        void configureNodeInfo(AccessibilityNodeInfo info, T targetView);

        void handleClickAction(T targetView);

        String buildContentDescription(T targetView, String baseDescription);
    }

}
