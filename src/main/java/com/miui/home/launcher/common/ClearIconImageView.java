/*
 * Image view that plays a broom frame animation loaded once when it is built, and can stop it and
 * report how long one full run takes.
 */
package com.miui.home.launcher.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import com.miui.home.app.R;
import com.miui.home.icon.LauncherIconImageView;

public class ClearIconImageView extends LauncherIconImageView {

    private AnimationDrawable mAniamtionDrawable;

    public ClearIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The drawable must be an AnimationDrawable, or this cast throws when the view is
        // inflated.
        mAniamtionDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.gadget_broom_animation);
    }

    public void setClearByAnimator() {
        // Stopping first lets start() begin the animation again, because start() has no effect
        // while it is already running.
        stopClearAnimator();
        setImageDrawable(mAniamtionDrawable);
        mAniamtionDrawable.start();
    }

    public void stopClearAnimator() {
        if (mAniamtionDrawable != null && mAniamtionDrawable.isRunning()) {
            mAniamtionDrawable.stop();
        }
    }

    /**
     * Every frame is counted at frame 0's duration; for example, 10 frames of 50 ms give 500 ms,
     * and no frames give 0.
     */
    public int getAnimationExecutionTime() {
        int time = 0;
        if (mAniamtionDrawable.getNumberOfFrames() > 0) {
            time = mAniamtionDrawable.getNumberOfFrames() * mAniamtionDrawable.getDuration(0);
        }
        return time;
    }

}
