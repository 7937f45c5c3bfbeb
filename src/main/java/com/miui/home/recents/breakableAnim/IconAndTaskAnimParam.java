/*
 * Snapshot of an animation's current rectangle, task corner radius and task alpha, handed from a
 * running animation to the one replacing it.
 */
package com.miui.home.recents.breakableAnim;

import android.graphics.RectF;

public class IconAndTaskAnimParam {
    public RectF mRectF;
    public float mTaskAlpha;
    public float mTaskRadius;

    public IconAndTaskAnimParam(RectF rectF, float radius, float alpha) {
        this.mRectF = rectF;
        this.mTaskRadius = radius;
        this.mTaskAlpha = alpha;
    }
}
