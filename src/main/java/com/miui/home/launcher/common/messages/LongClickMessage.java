/*
 * Records a long click as the View involved plus raw X and Y coordinates, all set in the
 * constructor and read through getters.
 */
package com.miui.home.launcher.common.messages;

import android.view.View;

public class LongClickMessage {
    private float mRawX;
    private float mRawY;
    private View mWho;


    /**
     * Argument order is view, then X, then Y; swapping the two floats transposes the reported
     * point.
     */
    public LongClickMessage(View who, float rawX, float rawY) {
        mWho = who;
        mRawX = rawX;
        mRawY = rawY;
    }

    public float getRawX() {
        return mRawX;
    }

    public float getRawY() {
        return mRawY;
    }

    public View getWho() {
        return mWho;
    }
}
