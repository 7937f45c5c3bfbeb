package miuix.animation;

import android.view.MotionEvent;
import android.view.View;

import miuix.animation.base.AnimConfig;

/** Stand-in for the miuix animation library (not served): press feedback of a view (scale, alpha, tint). */
public interface ITouchStyle extends FolmeStyle {
    enum TouchType {
        UP, DOWN
    }

    /** The alpha when pressed (or released, with {@link TouchType#UP}). */
    ITouchStyle setAlpha(float alpha, TouchType... types);

    ITouchStyle setScale(float scale, TouchType... types);

    /** The colour laid over the view while pressed, as alpha, red, green, blue in 0..1 or 0..255. */
    ITouchStyle setTint(float a, float r, float g, float b);

    ITouchStyle setTint(int color);

    /** Presses and releases follow the touches of the given view. */
    void handleTouchOf(View view, AnimConfig... configs);

    void onMotionEvent(MotionEvent event);

    void touchDown(AnimConfig... configs);

    void touchUp(AnimConfig... configs);
}
