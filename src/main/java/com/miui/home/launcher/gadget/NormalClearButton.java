/*
 * A ClearButton whose clear action broadcasts com.android.systemui.taskmanager.Clear and whose
 * button animation also starts the icon's clear animation. It keeps the auto-layout animating flag
 * in a plain field.
 */
package com.miui.home.launcher.gadget;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;

import com.miui.home.app.R;

public class NormalClearButton extends ClearButton {

    private boolean mIsAutoLayoutAnimating;

    public NormalClearButton(Context context) {
        super(context);
    }

    @Override
    void initClearIcon() {
        mClearIcon.setImageResource(R.drawable.gadget_clear_broom_00000);
    }

    @Override
    void doClear() {
        Intent intent = new Intent("com.android.systemui.taskmanager." + "Clear");
        mContext.sendBroadcast(intent);
    }

    @Override
    protected void setButtonAniamtor(int defaultX, Animator.AnimatorListener listener) {
        // The base animator is set up first, then the icon's own clear animation is attached.
        super.setButtonAniamtor(defaultX, listener);
        mClearIcon.setClearByAnimator();
    }

    @Override
    public boolean isAutoLayoutAnimating() {
        return mIsAutoLayoutAnimating;
    }

    @Override
    public void setIsAutoLayoutAnimating(boolean isAutoLayoutAnimating) {
        mIsAutoLayoutAnimating = isAutoLayoutAnimating;
    }

}
