package com.miui.home.recents.views;

import android.graphics.RectF;
import android.view.View;

/** The place and look of one task view at a given stack scroll. */
public class TaskViewTransform {
    public float translationZ = 0;
    public float scale = 1.0f;
    public float scaleFactor = 1.0f;
    public float alpha = 1.0f;
    public float dimming = 0;
    public float headerAlpha = 1.0f;
    public float titleAlpha = 1.0f;
    public float shadowAlpha = 1.0f;
    public float viewOutlineAlpha = 0;
    public float clipWidth = Float.MAX_VALUE;
    public boolean visible = false;
    /** The task view's bounds in the stack view's coordinates, before scale. */
    public final RectF rect = new RectF();

    /** Header and title properties of a free-form task view, set by its layout algorithm. */
    public float iconAlpha_New = 1.0f;
    public float textAlpha_New = 1.0f;
    public float headerScale_New = 1.0f;
    public float textScale_New = 1.0f;
    public float headerXOffset_New;
    public float headerYOffset_New;
    public float textXOffset_New;
    public float textYOffset_New;
    public float mTargetRotationX_New;
    public float mTargetRotationY_New;
    public float mTargetRotationZ_New;
    public float mTargetCameraDistance_New;

    /** The bounds as drawn: rect scaled by scale about its centre, the view's default pivot. */
    public RectF getScaledRect() {
        RectF scaled = new RectF(rect);
        float dx = rect.width() * (1 - scale) / 2;
        float dy = rect.height() * (1 - scale) / 2;
        scaled.inset(dx, dy);
        return scaled;
    }

    public void fillIn(TaskView tv) {
        translationZ = tv.getTranslationZ();
        scale = tv.getScaleX();
        alpha = tv.getAlpha();
        visible = true;
        dimming = tv.getThumbnailDimming();
        headerAlpha = tv.getTransformHeaderAlpha();
        rect.set(tv.getLeft(), tv.getTop(), tv.getRight(), tv.getBottom());
        rect.offset(tv.getTranslationX(), tv.getTranslationY());
    }

    public void copyFrom(TaskViewTransform other) {
        translationZ = other.translationZ;
        scale = other.scale;
        scaleFactor = other.scaleFactor;
        alpha = other.alpha;
        dimming = other.dimming;
        headerAlpha = other.headerAlpha;
        titleAlpha = other.titleAlpha;
        shadowAlpha = other.shadowAlpha;
        viewOutlineAlpha = other.viewOutlineAlpha;
        clipWidth = other.clipWidth;
        visible = other.visible;
        rect.set(other.rect);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void reset() {
        translationZ = 0;
        scale = 1.0f;
        scaleFactor = 1.0f;
        alpha = 1.0f;
        dimming = 0;
        headerAlpha = 1.0f;
        titleAlpha = 1.0f;
        shadowAlpha = 1.0f;
        viewOutlineAlpha = 0;
        clipWidth = Float.MAX_VALUE;
        visible = false;
        rect.setEmpty();
    }

    /** Whether the view's current bounds (with translation) differ from this rect. */
    public boolean hasRectChangedFrom(View v) {
        return (int) rect.left != v.getLeft() + (int) v.getTranslationX()
                || (int) rect.top != v.getTop() + (int) v.getTranslationY()
                || (int) rect.width() != v.getWidth()
                || (int) rect.height() != v.getHeight();
    }

    /** Puts a task view back to the untransformed state. */
    public static void reset(TaskView tv) {
        tv.setTranslationX(0);
        tv.setTranslationY(0);
        tv.setTranslationZ(0);
        tv.setScaleX(1.0f);
        tv.setScaleY(1.0f);
        tv.setAlpha(1.0f);
        tv.setThumbnailDimming(0);
    }

    @Override
    public String toString() {
        return "R: " + rect + " V: " + visible + " A: " + alpha + " S: " + scale;
    }
}
