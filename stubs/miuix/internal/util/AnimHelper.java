package miuix.internal.util;

import android.view.View;

import miuix.animation.Folme;

/** Stand-in for the miuix internal utilities (not served): standard animations of list items. */
public class AnimHelper {
    /** The view shrinks a little while pressed. */
    public static void addItemPressEffect(View view) {
        Folme.useAt(view).touch().handleTouchOf(view);
    }
}
