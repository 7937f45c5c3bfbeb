/*
 * Places task views for the horizontal recents layout. When the static isIos flag is set
 * (MyTaskStackView sets it for style 2), it replaces the base placement with one that compresses,
 * scales, fades and depth-orders views by their left position; otherwise it defers to the
 * superclass.
 */
package com.miui.home.recents.views;

import android.content.Context;

public class MyTaskStackViewsAlgorithmHorizontal extends TaskStackViewsAlgorithmHorizontal {
    public static boolean isIos;

    public MyTaskStackViewsAlgorithmHorizontal(Context context) {
        super(context);
    }

    @Override
    public void getTaskViewTransform(int taskIndex, float stackScroll, TaskViewTransform transformOut) {
        if (!isIos)
            super.getTaskViewTransform(taskIndex, stackScroll, transformOut);
        else {
            int[] mFrontTaskOffset = calculateTaskViewOffsetXAndY(taskIndex);
            float currentWidth = mTaskViewRect.width();
            float offsetX = mFrontTaskOffset[0] + getXForDeltaP(0f, stackScroll);
            // This reads the left edge still held in transformOut from its earlier fill, before
            // the rect is overwritten below, so the result depends on that previous value.
            float visibleRectX = transformOut.rect.left;
            if (mTaskViewRect.left + offsetX < visibleRectX) {

            }
            float maxWidth = (float) mTaskStackViewRect.width();
            // Example: stack width 1000 gives visibleWidth 800 and visiblePercent 8. Left 0 gives
            // scaleFactor 4, left 400 gives 4 − 50 × 0.03 = 2.5, and it floors at 1 once left
            // reaches 800.
            float visibleWidth = maxWidth - (maxWidth / 5f);
            float visiblePercent = visibleWidth / 100f;
            float scaleFactor = 4.0f - visibleRectX / visiblePercent * 0.03f;
            if (scaleFactor < 1f) {
                scaleFactor = 1f;
            }
            // With visiblePercent 8, left 0 gives 0.85, left 50 gives 0.85 + 25 × 0.002 = 0.9, and
            // left 400 would reach 1.25, so it is capped at 1.
            float scaleAndAlpha = 0.85f + ((visibleRectX / (visiblePercent / 4f)) * 0.002f);
            if (scaleAndAlpha > 1f) {
                scaleAndAlpha = 1f;
            }

            // Dividing by the larger factors near the left edge packs those views closer together.
            offsetX = offsetX / scaleFactor;
            // Lower indices get more depth. For example, with 5 tasks, index 0 gets 0.5 and index
            // 4 gets 0.1.
            transformOut.translationZ = (mNumStackTasks - taskIndex) / 10f;
            transformOut.scale = scaleAndAlpha;
            transformOut.alpha = scaleAndAlpha;
            transformOut.rect.set(mTaskViewRect);
            transformOut.rect.offset(offsetX, mFrontTaskOffset[1]);
            transformOut.visible = true;
        }
    }
}
