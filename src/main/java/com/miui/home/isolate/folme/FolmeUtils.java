/*
 * Folme animation helpers for views. hideThenShowRecentsAnim chains two transitions on one view:
 * first it fades the view out with a slight shrink. When that completes, it runs the hide
 * callback, requests layout and animates the view back to full opacity and scale. The show config
 * is created first so the hide listener can refer to it, and the show listener is attached before
 * the hide animation starts.
 */
package com.miui.home.isolate.folme;

import android.view.View;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;

public class FolmeUtils {
    /**
     * These are shared fixed target states, reused by every call and never changed per view.
     */
    private static final AnimState FOLME_SOSC_SHOW_STATE = new AnimState("state_show")
            .add(ViewProperty.ALPHA, 1.0).add(ViewProperty.SCALE_X, 1.0).add(ViewProperty.SCALE_Y, 1.0);
    private static final AnimState FOLME_SOSC_HIDE_STATE = new AnimState("state_hide")
            .add(ViewProperty.ALPHA, 0.0).add(ViewProperty.SCALE_X, (double) 0.98f).add(ViewProperty.SCALE_Y, (double) 0.98f);

    public static boolean isEnable() {
        return true;
    }

    /**
     * Shrinks the view's longer side by 20 pixels. For example, a 1080 by 2400 view gives
     * 2380/2400, about 0.9917.
     */
    public static float calAnimScale(View view) {
        float height = Math.max(view.getWidth(), view.getHeight());
        return (height - 20) / height;
    }

    public static void hideThenShowRecentsAnim(View view, Runnable hideAnimEndRunnable,  Runnable showAnimEndRunnable) {
        AnimConfig showAnimConfig = new AnimConfig();
        // The hide transition uses a custom ease, while the show transition keeps the AnimConfig
        // defaults.
        AnimConfig hideAnimConfig = new AnimConfig().setEase(-2, 0.95f, 0.18f)
                .addListeners(new TransitionListener() {
                    @Override
                    public void onComplete(Object toTag) {
                        super.onComplete(toTag);
                        // This runnable is called without a null check, so callers must pass a
                        // non-null one here; only the show callback may be null.
                        hideAnimEndRunnable.run();
                        // Layout is requested before the show animation starts, so whatever the
                        // hide callback changed is laid out before the view reappears.
                        view.requestLayout();
                        Folme.useValue(view)
                                .to(FOLME_SOSC_SHOW_STATE, showAnimConfig);
                    }
                });

        showAnimConfig.addListeners(new TransitionListener() {
            @Override
            public void onComplete(Object toTag) {
                if (showAnimEndRunnable != null) {
                    showAnimEndRunnable.run();
                }
            }
        });
        Folme.useValue(view)
                .to(FOLME_SOSC_HIDE_STATE, hideAnimConfig);
    }
}
