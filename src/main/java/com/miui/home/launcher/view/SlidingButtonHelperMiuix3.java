/*
 * Uses reflection on private fields of the miuix SlidingButtonHelper to change the end value of
 * the pressed slider animation and to swap in a different slider stroke drawable.
 */
package com.miui.home.launcher.view;

import android.widget.CompoundButton;

import com.miui.home.R;

import java.lang.reflect.Field;

import miuix.animation.physics.SpringAnimation;
import miuix.slidingwidget.widget.SlidingButtonHelper;

public class SlidingButtonHelperMiuix3 extends SlidingButtonHelper {
    private CompoundButton mView;

    public SlidingButtonHelperMiuix3(CompoundButton view) {
        super(view);
        mView = view;
    }

    @Override
    public void initAnim() {
        super.initAnim();
        // 通过反射修改按下动画的缩放终值
        try {
            // Runs after super.initAnim(). If the field is missing, cannot be read, or holds null,
            // the error is only printed and the spring keeps the end value it already had.
            Field field = SlidingButtonHelper.class.getDeclaredField("mSliderPressedAnim");
            field.setAccessible(true);
            SpringAnimation springAnimation = (SpringAnimation) field.get(this);
            if (springAnimation != null) {
                springAnimation.getSpring().setFinalPosition(
                        1.127F);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void initDrawable() {
        try {
            // Replaces the helper's stroke drawable with the miuix3 light variant; if reflection
            // fails, the error is printed and the previous drawable stays.
            Field field = SlidingButtonHelper.class.getDeclaredField("mSliderStroke");
            field.setAccessible(true);
            field.set(this, mView.getResources().getDrawable(R.drawable.miuix_appcompat_sliding_btn_slider_stroke_light_miuix3));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
