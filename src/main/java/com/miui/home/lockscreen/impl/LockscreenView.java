/*
 * Draws what the screen element manager holds and sends every touch to it. The battery text is
 * rebuilt from the shared lock screen state only when the state's change flag is set. onResume
 * starts a redraw loop, onPause ends it and resets any half-done drag, and cleanUp releases the
 * unlockers and the background.
 */
package com.miui.home.lockscreen.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.miui.home.R;
import com.miui.home.lockscreen.core.LockscreenState;

import java.util.ArrayList;

/**
 * Shows the lock screen: the background image, the battery while it charges and the unlock bar
 * at the bottom, which takes the touches. While resumed it redraws every second to pick up state
 * changes.
 */
public class LockscreenView extends View {
    private static final long REFRESH_MS = 1000;

    private final LockscreenHost mHost;
    private final ScreenElementManager mManager;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mBatteryText;
    private boolean mResumed;

    public LockscreenView(Context context, LockscreenHost host, ScreenElementManager manager) {
        super(context);
        mHost = host;
        mManager = manager;
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Sized at 18 scaled pixels, so the text follows the user's font size. onLayout derives
        // the bar's height from this size.
        mPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        updateBattery();
    }

    /** The battery line: shown while the phone is plugged in. */
    private void updateBattery() {
        LockscreenState state = mManager.getState();
        // Clearing the flag lets later draws skip this work until the battery changes again.
        state.batteryStateChanged = false;
        // Charged wins over charging. For example, charging at level 57 shows the charging text
        // with 57, and nothing is shown when unplugged.
        if (state.charged) {
            mBatteryText = getContext().getString(R.string.lockscreen_charged);
        } else if (state.charging) {
            mBatteryText = getContext().getString(R.string.lockscreen_charging, state.batteryLevel);
        } else {
            mBatteryText = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Example: with a text size of 54 the bar is 162 tall and spans 10% to 90% of the width,
        // with its bottom one bar height above the view's bottom.
        float barHeight = mPaint.getTextSize() * 3;
        for (UnlockerScreenElement unlocker : mManager.getUnlockers()) {
            unlocker.setBounds(width * 0.1f, height - barHeight * 2, width * 0.9f, height - barHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mManager.getState().batteryStateChanged) {
            updateBattery();
        }
        Bitmap background = mManager.getBackground();
        if (background != null) {
            // The background is scaled to fill the whole view.
            canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), mPaint);
        }
        if (mBatteryText != null) {
            mPaint.setColor(0xffffffff);
            canvas.drawText(mBatteryText, getWidth() / 2f, getHeight() / 4f, mPaint);
        }
        for (UnlockerScreenElement unlocker : mManager.getUnlockers()) {
            unlocker.draw(canvas, mPaint);
        }
        // Each draw made while resumed posts the next one a second later; once paused, no further
        // draw is posted.
        if (mResumed) {
            postInvalidateDelayed(REFRESH_MS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mManager.onTouchEvent(event);
        // The click sounds only on a handled press, not on moves or releases, and only when the
        // host allows sound.
        if (handled && event.getActionMasked() == MotionEvent.ACTION_DOWN && mHost.shouldPlaySound()) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        invalidate();
        return handled;
    }

    public void onPause() {
        mResumed = false;
        mManager.reset();
    }

    public void onResume() {
        mResumed = true;
        invalidate();
    }

    /** Lets go of the unlockers and the background once the screen is gone. */
    public void cleanUp() {
        // Iterates over a copy, since finish asks the callbacks to remove the element and that
        // removal may reach this same list.
        for (UnlockerScreenElement unlocker : new ArrayList<>(mManager.getUnlockers())) {
            unlocker.finish();
        }
        if (mManager.getBackground() != null) {
            mManager.getBackground().recycle();
        }
    }
}
