/*
 * Builds a miuix SlidingButton whose internal helper is replaced by a SlidingButtonHelperMiuix3.
 * That helper gets the custom stroke, the changed pressed animation and the button's styled
 * attributes before it is swapped in.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.miui.home.R;

import java.lang.reflect.Field;

import miuix.slidingwidget.widget.SlidingButton;

public class SlidingButtonMiuix3 extends SlidingButton {
    public SlidingButtonMiuix3(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.slidingButtonStyle);
    }

    public SlidingButtonMiuix3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        SlidingButtonHelperMiuix3 helperMiuix3 = new SlidingButtonHelperMiuix3(this);
        helperMiuix3.initDrawable();
        helperMiuix3.initAnim();

        // Reads the SlidingButton styleable with the given default style and the DayNight fallback
        // style, and recycles the array once initResource has read it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingButton, defStyle, R.style.Widget_SlidingButton_DayNight);
        helperMiuix3.initResource(context, a);
        a.recycle();

        try {
            // If the private mHelper field cannot be set, the exception is printed and the button
            // keeps the helper its superclass created.
            Field field = SlidingButton.class.getDeclaredField("mHelper");
            field.setAccessible(true);
            field.set(this, helperMiuix3);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
