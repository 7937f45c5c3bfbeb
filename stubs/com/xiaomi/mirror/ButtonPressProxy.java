package com.xiaomi.mirror;

import com.xiaomi.reflect.RefBoolean;
import com.xiaomi.reflect.RefMethod;

/** Stand-in for the OS's reflective access to View's hidden press state and press callbacks. */
final class ButtonPressProxy {
    private static final String VIEW = "android.view.View";

    static final RefBoolean mInContextButtonPress = new RefBoolean(VIEW, "mInContextButtonPress");
    static final RefBoolean mHasPerformedLongPress = new RefBoolean(VIEW, "mHasPerformedLongPress");
    /** {@code void setPressed(boolean pressed, float x, float y)}. */
    static final RefMethod setPressed = new RefMethod(VIEW, "setPressed",
            boolean.class, float.class, float.class);
    static final RefMethod removeTapCallback = new RefMethod(VIEW, "removeTapCallback");
    static final RefMethod removeLongPressCallback = new RefMethod(VIEW, "removeLongPressCallback");

    private ButtonPressProxy() {
    }
}
