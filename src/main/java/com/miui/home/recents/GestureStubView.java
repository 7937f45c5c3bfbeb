/*
 * Puts a narrow, non-focusable window along the left or right screen edge and turns an inward
 * swipe on it into a back key press. adaptAndRender fills mLayoutParams from the chosen edge and
 * the display density. showGestureStub adds the window with whatever those params hold, and
 * clearGestureStub removes it; mAdded records which happened last. Touches pass through
 * dispatchTouchEvent, which drops them while either disable flag is set, and then onTouchEvent
 * compares the horizontal travel from down to up against a density-scaled threshold. A delayed
 * hide and any later setVisibility(VISIBLE) share one runnable, so showing again cancels a pending
 * hide.
 */
package com.miui.home.recents;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.systemui.shared.recents.utilities.Utilities;

/**
 * A thin window at the left or right screen edge that takes the back gesture: a swipe inwards far
 * enough sends a back key.
 */
public class GestureStubView extends FrameLayout {
    private static final String TAG = "GestureStubView";
    /**
     * Only equality with this value is tested, so any other position, such as 1, means the right
     * edge.
     */
    private static final int POSITION_LEFT = 0;
    /**
     * At density 2.75 this gives (int)(18 * 2.75) = 49 px, as the cast truncates 49.5.
     */
    private static final float STUB_WIDTH_DP = 18f;
    /**
     * Minimum inward travel for a back key; at density 3 that is 180 px.
     */
    private static final float BACK_TRIGGER_DP = 60f;

    private final WindowManager mWindowManager;
    private final InputManager mInputManager;
    private final WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
    private int mGestureStubPosition = POSITION_LEFT;
    private boolean mQuickSwitchDisabled;
    private boolean mGestureBackAnimationEnabled;
    /**
     * True from a successful addView until removeViewImmediate, so the window is added and removed
     * at most once in turn and updateViewLayout only touches an attached window.
     */
    private boolean mAdded;
    /**
     * Raw screen X, so the measured travel does not depend on where the stub window sits.
     */
    private float mDownX;
    private static final long HIDE_DELAY_MS = 300;
    private boolean mTouchDisabled;
    private boolean mTouchDisabledBySwipeStatusBar;
    /**
     * Goes through the superclass directly, bypassing the override below.
     */
    private final Runnable mHideRunnable = () -> super.setVisibility(GONE);

    public GestureStubView(Context context) {
        super(context);
        mWindowManager = context.getSystemService(WindowManager.class);
        mInputManager = context.getSystemService(InputManager.class);
    }

    public void disableQuickSwitch(boolean disabled) {
        mQuickSwitchDisabled = disabled;
    }

    public void enableGestureBackAnimation(boolean enabled) {
        mGestureBackAnimationEnabled = enabled;
    }

    /** 0 for the left edge, 1 for the right. */
    public void setGestureStubPosition(int position) {
        mGestureStubPosition = position;
    }

    /** Sets the window's size and place for its edge. */
    public void adaptAndRender() {
        float density = getResources().getDisplayMetrics().density;
        mLayoutParams.width = (int) (STUB_WIDTH_DP * density);
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_NAVIGATION_BAR_PANEL;
        // Not focusable, so key input stays with the focused window; split touch lets other
        // pointers reach other windows.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.gravity = (mGestureStubPosition == POSITION_LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
        mLayoutParams.setTitle(mGestureStubPosition == POSITION_LEFT ? "GestureStubLeft" : "GestureStubRight");
        // Before the first showGestureStub the params are only stored and are used by the later
        // addView.
        if (mAdded) {
            mWindowManager.updateViewLayout(this, mLayoutParams);
        }
    }

    public void showGestureStub() {
        try {
            if (!mAdded) {
                // If addView throws, the catch logs it and mAdded stays false, so a later call
                // tries again.
                mWindowManager.addView(this, mLayoutParams);
                mAdded = true;
            }
            setVisibility(VISIBLE);
        } catch (RuntimeException e) {
            Log.e(TAG, "showGestureStub failed", e);
        }
    }

    public void clearGestureStub() {
        if (mAdded) {
            mWindowManager.removeViewImmediate(this);
            mAdded = false;
        }
    }

    /** Hides the stub after a short delay; showing it again in between cancels the hide. */
    public void hideGestureStubDelay() {
        // Removing first means repeated calls restart the 300 ms delay instead of queuing several
        // hides.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY_MS);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            removeCallbacks(mHideRunnable);
        }
        super.setVisibility(visibility);
    }

    public void disableTouch(boolean disable) {
        mTouchDisabled = disable;
    }

    public void disableTouchBySwipeStatusBar(boolean disable) {
        mTouchDisabledBySwipeStatusBar = disable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super keeps the view out of the gesture entirely;
        // setting a flag mid-gesture drops the rest of it.
        if (mTouchDisabled || mTouchDisabledBySwipeStatusBar) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                // Claiming the down is what makes the matching up reach this view.
                return true;
            case MotionEvent.ACTION_UP:
                // Left edge: down at 10, up at 200 gives 190, which is at least 180 at density 3,
                // so back is sent. Right edge: down at 1070, up at 900 gives 170, so nothing is
                // sent.
                float distance = mGestureStubPosition == POSITION_LEFT
                        ? event.getRawX() - mDownX : mDownX - event.getRawX();
                if (distance >= BACK_TRIGGER_DP * getResources().getDisplayMetrics().density) {
                    // Sends a back down and up on the display this view is on.
                    Utilities.injectKeyEventDownAndUp(mInputManager, getContext().getDisplayId(),
                            KeyEvent.KEYCODE_BACK, SystemClock.uptimeMillis());
                }
                return true;
            default:
                // Moves and cancels are consumed without measuring, so a cancelled swipe never
                // sends back.
                return true;
        }
    }
}
