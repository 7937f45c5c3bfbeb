/*
 * Acts as a check group that can ignore every touch on its children when a flag is set, which lets
 * the caller lock the choices.
 */
package com.miui.home.settings.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import miuix.visual.check.VisualCheckGroup;

public class SearchSettingsVisualCheckGroup extends VisualCheckGroup {
    boolean mIsDisableClick;

    public SearchSettingsVisualCheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsDisableClick(boolean isDisableClick) {
        mIsDisableClick = isDisableClick;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the whole gesture to the group itself, so no check box inside
        // receives the touch.
        if (mIsDisableClick) return true;
        return super.onInterceptTouchEvent(ev);
    }
}
