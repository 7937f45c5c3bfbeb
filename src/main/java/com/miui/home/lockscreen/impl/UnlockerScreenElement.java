/*
 * Works as a small state machine over one touch stream. A press inside the bounds starts a drag,
 * moves set a knob offset clamped to the bar, and a release far enough along asks the callbacks to
 * unlock. The bounds come from the view's layout, and drawing reads the same offset, so the knob
 * follows the finger.
 */
package com.miui.home.lockscreen.impl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.miui.home.R;
import com.miui.home.lockscreen.core.ElementInfo;
import com.miui.home.lockscreen.core.LockscreenState;

/**
 * The slide bar that unlocks the screen: its knob dragged across most of the bar's width unlocks.
 */
public class UnlockerScreenElement {
    private static final float UNLOCK_FRACTION = 0.6f;

    private final LockscreenState mState;
    private final String mId;
    private final RectF mBounds = new RectF();
    private boolean mDragging;
    private float mDownX;
    private float mOffset;

    public UnlockerScreenElement(LockscreenState state, String id) {
        mState = state;
        mId = id;
    }

    /** Registers the unlocker with the screen. */
    public void init() {
        mState.callbacks.addUnlockerElement(this);
    }

    public void finish() {
        mState.callbacks.removeUnlockerElement(this);
    }

    /** The text on the bar: the configured element's name, else the default hint. */
    public String getLabel() {
        // The label is looked up again on every draw; a missing element or a missing name falls
        // back to the default hint.
        ElementInfo info = mState.callbacks.getScreenElement(mId);
        return info != null && info.name != null ? info.name
                : mState.context.getString(R.string.lockscreen_unlock_hint);
    }

    public void setBounds(float left, float top, float right, float bottom) {
        mBounds.set(left, top, right, bottom);
    }

    /** Drops a drag that the pause of the screen cut off. */
    public void reset() {
        mDragging = false;
        mOffset = 0;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the bar is refused, so the manager can offer it to the next
                // unlocker.
                if (!mBounds.contains(event.getX(), event.getY())) {
                    return false;
                }
                mDragging = true;
                mDownX = event.getX();
                mState.callbacks.performHaptic(HapticFeedbackConstants.VIRTUAL_KEY);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // The offset is clamped between 0 and width minus height, which keeps the knob
                    // inside the bar. Example: a bar 800 wide and 162 high allows offsets from 0
                    // to 638.
                    mOffset = Math.max(0, Math.min(event.getX() - mDownX, mBounds.width() - mBounds.height()));
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release can unlock, never a cancel. With a width of 800 the offset must
                // reach 480, so a drag of 500 unlocks and one of 400 springs back.
                boolean unlock = mDragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && mOffset >= mBounds.width() * UNLOCK_FRACTION;
                boolean handled = mDragging;
                // The drag is reset before unlocking, so the element is back in its idle state
                // whatever the unlock callback does.
                reset();
                if (unlock) {
                    mState.callbacks.unlock();
                }
                return handled;
        }
        return false;
    }

    public void draw(Canvas canvas, Paint paint) {
        float radius = mBounds.height() / 2;
        paint.setColor(0x66000000);
        canvas.drawRoundRect(mBounds, radius, radius, paint);
        paint.setColor(0xffffffff);
        canvas.drawCircle(mBounds.left + radius + mOffset, mBounds.centerY(), radius * 0.8f, paint);
        canvas.drawText(getLabel(), mBounds.centerX(), mBounds.centerY() + paint.getTextSize() / 3, paint);
    }
}
