/*
 * Makes a container row announce itself and act as a single button or switch for accessibility
 * services. setItemViewAccessibilityDelegate hides the inner target view, gives the row a content
 * description and installs a delegate that marks the row clickable and sends accessibility clicks
 * to an AccessibilityConfig. The button and switch helpers supply configs that set the widget
 * class and the checked state. The smaller helpers set only a class name or a fixed checked state.
 */
package com.miui.home.launcher;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import miuix.slidingwidget.widget.SlidingButton;

public class AccessibilityAdaptHelper {

    /**
     * The shared delegate calls configureNodeInfo each time node info is built and
     * handleClickAction on each accessibility click. buildContentDescription is called only once,
     * when the delegate is installed.
     */
    public interface AccessibilityConfig<T extends View> {

        void configureNodeInfo(AccessibilityNodeInfo info, T targetView);

        void handleClickAction(T targetView);

        String buildContentDescription(T targetView, String title);
    }

    public static void setButtonItemViewAccessibility(View view, String title, TextView targetView) {
        setButtonItemViewAccessibility(view, title, targetView, false);
    }

    public static void setButtonItemViewAccessibility(final View accessibilityItemView, final String title, final TextView targetView, final boolean isClickItemView) {
        setItemViewAccessibilityDelegate(accessibilityItemView, title, targetView, new AccessibilityConfig<TextView>() {

            @Override
            public void configureNodeInfo(AccessibilityNodeInfo info, TextView targetView) {
                info.setClickable(true);
                info.setClassName("android.widget.Button");
            }

            @Override
            public void handleClickAction(TextView targetView) {
                // When isClickItemView is set the click goes to the row itself; otherwise it goes
                // to the inner text view.
                if (isClickItemView && accessibilityItemView != null) {
                    accessibilityItemView.performClick();
                } else {
                    targetView.performClick();
                }
            }

            @Override
            public String buildContentDescription(TextView targetView, String title) {
                // Joins the title and the current text with a space, so "Icon size" and "Large"
                // give "Icon size Large". The text is read once, when the delegate is installed.
                return title + " " + targetView.getText();
            }
        });
    }

    /**
     * The checked state is captured at this call, so a later change needs another call before it
     * is reported.
     */
    public static void setDefaultScreenAccessibilityDelegate(View view, final boolean isChecked) {
        if (view == null) {
            return;
        }

        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCheckable(true);
                info.setChecked(isChecked);
            }
        });
    }

    public static void setSwitchItemViewAccessibility(View view, String title, SlidingButton targetView) {
        setItemViewAccessibilityDelegate(view, title, targetView, new AccessibilityConfig<SlidingButton>() {
            @Override
            public void configureNodeInfo(AccessibilityNodeInfo info, SlidingButton targetView) {
                info.setCheckable(true);
                // Reads the switch state each time node info is built, so the announced state
                // follows the switch.
                info.setChecked(targetView.isChecked());
                info.setClassName("android.widget.Switch");
            }

            @Override
            public void handleClickAction(SlidingButton targetView) {
                targetView.performClick();
            }

            @Override
            public String buildContentDescription(SlidingButton targetView, String title) {
                // Returns only the title, because the checked state reaches services through the
                // node info.
                return title;
            }
        });
    }

    /** Makes accessibility services announce the view as the given widget class. */
    public static void setViewAccessibilityClass(View view, String className) {
        if (view == null) {
            return;
        }
        // Replaces any accessibility delegate the view already has, as the other helpers here also
        // do.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(className);
            }
        });
    }

    public static void setButtonItemViewAccessibility(View view) {
        setViewAccessibilityClass(view, "android.widget.Button");
    }

    public static <T extends View> void setItemViewAccessibilityDelegate(final View accessibilityItemView,
                                                                         final String title,
                                                                         final T targetView,
                                                                         final AccessibilityConfig<T> config) {
        if (accessibilityItemView == null) {
            Log.e("AccessibilityAdaptHelper", "setItemViewAccessibilityDelegate, accessibilityItemView is null");
            return;
        }

        if(targetView == null) {
            Log.e("AccessibilityAdaptHelper", "setItemViewAccessibilityDelegate, targetView is null");
            return;
        }
        // Hides the inner view so that services see one combined node for the row instead of a
        // separate node for the target.
        targetView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The description is computed once here, from the target's state at this moment.
        accessibilityItemView.setContentDescription(config.buildContentDescription(targetView, title));
        accessibilityItemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
                config.configureNodeInfo(info, targetView);
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // Default handling runs first. Only when it declines does the action reach the
                // config, and the config handles only a click.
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
}
