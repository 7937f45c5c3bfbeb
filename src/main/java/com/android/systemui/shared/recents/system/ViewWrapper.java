package com.android.systemui.shared.recents.system;

import android.view.View;

/** Places a view directly, without a layout pass (the hidden setLeftTopRightBottom). */
public class ViewWrapper {
    public static void set(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
