/*
 * A BorderLayout whose background drawable can be swapped after creation. It reloads the drawable
 * by resource id and writes it by reflection into BorderLayout's private mBackGround and
 * mDrawableTarget fields. It then clears the view's own background and reapplies the checked state
 * through onChecked.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.miui.launcher.utils.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import miuix.visual.check.BorderLayout;

public class BorderLayoutModeChangable extends BorderLayout {
    public BorderLayoutModeChangable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetBackGroundForDarkModeChange(final int drawableRes, boolean checked) {

        Field mBackGroundField = ReflectUtils.getField(BorderLayout.class, "mBackGround", Drawable.class);
        Field mDrawableTargetField = ReflectUtils.getField(BorderLayout.class, "mDrawableTarget", BorderLayout.DrawableTarget.class);
        Drawable drawable = getContext().getResources().getDrawable(drawableRes);
        try {
            mBackGroundField.set(this, drawable);
            // DrawableTarget is built through its Drawable constructor, made accessible, so the
            // target wraps the same instance stored in mBackGround.
            Constructor<BorderLayout.DrawableTarget> targetConstructor = BorderLayout.DrawableTarget.class.getDeclaredConstructor(Drawable.class);
            targetConstructor.setAccessible(true);
            mDrawableTargetField.set(this, targetConstructor.newInstance(drawable));
        } catch (IllegalAccessException | InvocationTargetException | InstantiationException | NoSuchMethodException e) {
            e.printStackTrace();
        }
        setBackground(null);
        onChecked(checked);
    }
}
