/*
 * Draws a two-layer checkbox icon and animates its check state by resizing and cross-fading the
 * two layers. The constructor hides the check-mark layer and builds one ValueAnimator. Its update
 * listener maps the animated progress onto both layers. startCheckAnimator sets that animator's
 * direction, interpolator and duration, then runs it. At progress 0 only the background shows, at
 * full size; at progress 1 only the check mark shows.
 */
package com.miui.home.launcher.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import com.miui.home.R;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.launcher.common.Ease;

public class EditCheckBoxDrawable extends LayerDrawable {
    private ValueAnimator mCheckAnimator;

    public EditCheckBoxDrawable(Context context) {
        super(new Drawable[]{
                context.getResources().getDrawable(R.drawable.select_checked_fg).mutate(),
                context.getResources().getDrawable(R.drawable.select_checked_select_mark).mutate()});
        // Layer 1 starts fully transparent, so the drawable shows the unchecked look until an
        // animation runs.
        getDrawable(1).setAlpha(0);
        mCheckAnimator = getCheckAnimator(this);
    }

    private static ValueAnimator getCheckAnimator(LayerDrawable layerDrawable) {
        // Both dimensions follow the intrinsic width.
        int width = layerDrawable.getIntrinsicWidth();
        int height = layerDrawable.getIntrinsicWidth();
        // On every frame the listener centers both layers within this rect, reusing dst as scratch
        // for each layer in turn.
        Rect bounds = layerDrawable.getBounds();
        Rect dst = new Rect();
        ValueAnimator animator = new ValueAnimator();
        animator.addUpdateListener(valueAnimator -> {
            Float progress = (Float) valueAnimator.getAnimatedValue();
            float reverse = 1.0f - progress;
            float w = (float) width;
            float h = (float) height;
            // Background shrinks while the check mark grows, both centered in the bounds.
            Gravity.apply(Gravity.CENTER, (int) (reverse * w), (int) (reverse * h), bounds, dst);
            layerDrawable.getDrawable(0).setBounds(dst);
            Gravity.apply(Gravity.CENTER, (int) (progress * w), (int) (h * progress), bounds, dst);
            layerDrawable.getDrawable(1).setBounds(dst);
            // The sizes above use the raw value, but the alphas clamp it to 0..1 so they stay
            // within 0..255. At progress 0.5 with an intrinsic width of 40, both layers are 20 by
            // 20 with alpha 127.
            progress = Float.valueOf(Math.min(1f, Math.max(0f, progress)));
            layerDrawable.getDrawable(0).setAlpha((int) ((1f - progress) * 255));
            layerDrawable.getDrawable(1).setAlpha((int) (progress * 255));
        });
        return animator;
    }

    void startCheckAnimator(boolean checked, boolean animate) {
        if (mCheckAnimator == null) {
            return;
        }
        // Cancelling first stops any running animation before its values and interpolator are
        // replaced.
        mCheckAnimator.cancel();
        if (checked) {
            mCheckAnimator.setInterpolator(Interpolators.BACK_EASE_OUT);
            mCheckAnimator.setFloatValues(0.0f, 1.0f);
        } else {
            mCheckAnimator.setInterpolator(Ease.Cubic.easeOut);
            mCheckAnimator.setFloatValues(1.0f, 0.0f);
        }
        // A zero duration still starts the animator, so the listener applies the end state at
        // once.
        mCheckAnimator.setDuration(animate ? 300 : 0);
        mCheckAnimator.start();
    }
}
