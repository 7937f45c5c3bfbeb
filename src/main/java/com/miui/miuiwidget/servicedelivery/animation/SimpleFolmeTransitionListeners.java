/*
 * Builds animation transition listeners that log begin, complete and cancel events with a tag, and
 * run one Runnable when the transition ends either way.
 */
package com.miui.miuiwidget.servicedelivery.animation;

import android.util.Log;

import miuix.animation.listener.TransitionListener;

public class SimpleFolmeTransitionListeners {
    private static String TAG = "SimpleFolmeTransitionListeners";

    private SimpleFolmeTransitionListeners() {

    }

    public static TransitionListener createOnCompleteListener(Runnable runnable) {
        // Passes an empty tag, so the log lines carry no label.
        return createOnCompleteListener("", runnable);
    }

    /**
     * The runnable runs on both onComplete and onCancel, so its work happens whether the animation
     * finishes or is interrupted; it must be non-null.
     */
    public static TransitionListener createOnCompleteListener(String tag, Runnable runnable) {
        return new TransitionListener() {
            @Override
            public void onBegin(Object toTag) {
                super.onBegin(toTag);
                Log.i(SimpleFolmeTransitionListeners.TAG, "onBegin:" + tag);
            }

            @Override
            public void onComplete(Object toTag) {
                super.onComplete(toTag);
                Log.i(SimpleFolmeTransitionListeners.TAG, "onComplete:" + tag);
                runnable.run();
            }

            @Override
            public void onCancel(Object toTag) {
                super.onCancel(toTag);
                Log.i(SimpleFolmeTransitionListeners.TAG, "onCancel:" + tag);
                runnable.run();
            }
        };
    }
}
