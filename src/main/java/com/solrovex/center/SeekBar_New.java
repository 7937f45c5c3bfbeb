/*
 * Extends the AppCompat seek bar to track whether its progress sits on a default value, give a
 * haptic tick when a drag lands there, and draw a small dot at that value's spot on the track
 * while the thumb is elsewhere. Touch handling rewrites event coordinates before the base class
 * sees them: a down-type event is moved onto the thumb, and move and up events are placed from a
 * stored thumb position plus the finger's travel scaled down. Each static accessor reads a field
 * or calls a helper only when a helper's guard value passes its comparison, and otherwise returns
 * a zero, false or null fallback. onDraw reads the paint, color and radius that init sets.
 */
package com.solrovex.center;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.common.HapticFeedbackCompat;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.SeekBarHelper;

public class SeekBar_New extends AppCompatSeekBar {
    /**
     * Array handed to buildEncodedString by init; it is reachable only through getEncodedChars.
     */
    private static final short[] ENCODED_CHARS = {1493, 1522, 1530, 1523, 1468, 1457, 1468, 1502, 1533, 1518, 1468, 1535, 1529,
            1522, 1512, 1529, 1518, 1468, 1535, 1523, 1520, 1523, 1518};
    /**
     * Result of the last setMiddlePoint call: true while the progress equals the bar default
     * value. onDraw hides the dot while it is set, and setMiddlePoint reads the old value to
     * vibrate only on arrival.
     */
    private boolean mMiddle = false;
    /**
     * Reset to 0 on every setMiddlePoint call and set to the default value only while the progress
     * is on it.
     */
    private int mDefaultPoint;
    private Paint mPointPaint;
    private float mPointsRadius;
    private int mSmallPointColor;
    /**
     * Thumb x computed on each down-type event from progress and padding.
     */
    public float mValuePosX;
    public float mTouchDownPosX;
    public float mTouchDownPosY;
    /**
     * 0 after a down-type event, 1 after a move or other non-up event in the shared branch.
     */
    public int mIsSwiping;
    public int mBarDefaultValue;

    public SeekBar_New(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentDataValue() {
        return RecentsSettingsHelper.getSeekBarProgress(this);
    }

    /**
     * The argument must be a HapticFeedbackCompat; the gesture feedback runs only when the guard
     * value is zero or more.
     */
    public static void triggerHapticFeedback(Object feedback) {
        if (LauncherHelper.getGuardValue() >= 0) {
            ((HapticFeedbackCompat) feedback).performGestureReadyBack();
        }
    }

    public static boolean isMiddle(Object seekBar) {
        return LauncherHelper.getGuardValue() > 0 ? ((SeekBar_New) seekBar).mMiddle : false;
    }

    public static float getPointsRadius(Object seekBar) {
        return HotseatsHelper.getGuardValue() <= 0 ? ((SeekBar_New) seekBar).mPointsRadius : 0.0F;
    }

    public static int getGuardedInt(Object value) {
        return LauncherCommonUtils.getGuardValue() >= 0
                ? SeekBarHelper.getIntValue(value) : 0;
    }

    /**
     * An animate of 0, as onDraw passes, only refreshes the state; a nonzero value, from touch
     * handling, also allows the haptic tick.
     */
    public static void applyMiddlePoint(Object seekBar, int currentValue, int maxValue, int animate) {
        if (LauncherCommonUtils.getGuardValue() >= 0) {
            ((SeekBar_New) seekBar).setMiddlePoint(currentValue, maxValue, animate);
        }
    }

    /**
     * Returns the helper's result for length entries of the array from start under key, or null
     * when the guard value is not positive.
     */
    public static String buildEncodedString(Object chars, int start, int length, int key) {
        return LauncherCommonUtils.getGuardValue() > 0
                ? RecentsSettingsHelper.decodeString((short[]) chars, start, length, key) : null;
    }

    public static short[] getEncodedChars() {
        return LauncherHelper.getGuardValue() >= 0 ? ENCODED_CHARS : null;
    }

    public static int getDefaultPoint(Object seekBar) {
        return SeekBarHelper.getGuardValue() >= 0 ? ((SeekBar_New) seekBar).mDefaultPoint : 0;
    }

    public static int getSmallPointColor(Object seekBar) {
        return HotseatsHelper.getGuardValue() <= 0 ? ((SeekBar_New) seekBar).mSmallPointColor : 0;
    }

    public static Paint getPointPaint(Object seekBar) {
        return SeekBarHelper.getGuardValue() > 0 ? ((SeekBar_New) seekBar).mPointPaint : null;
    }

    public static HapticFeedbackCompat getHapticFeedback() {
        return LauncherHelper.getGuardValue() > 0 ? HapticFeedbackCompat.getInstance() : null;
    }

    /**
     * The previous mMiddle is read through isMiddle before being overwritten, so a drag that stays
     * on the default value vibrates once rather than on every move.
     */
    private void setMiddlePoint(int currentValue, int maxValue, int animate) {
        this.mDefaultPoint = 0;
        if (currentValue != SeekBarHelper.getBarDefaultValue(this)) {
            this.mMiddle = false;
        } else {
            // Vibrate once when the thumb reaches the default value
            if (animate != 0 && !isMiddle(this)) {
                triggerHapticFeedback(getHapticFeedback());
            }

            this.mMiddle = true;

            this.mDefaultPoint = SeekBarHelper.getBarDefaultValue(this);
            // The progress is written back as the default point, which is the default value only
            // when getDefaultPoint's guard passes.
            LauncherCommonUtils.setProgressValue(this, getDefaultPoint(this));
        }
    }

    /**
     * Min is set before and after max.
     */
    public void setMinMax(int min, int max) {
        SeekBarHelper.setSeekBarMin(this, min);
        RecentsSettingsHelper.setSeekBarMax(this, max);
        SeekBarHelper.setSeekBarMin(this, min);
    }

    public void init() {
        SeekBarHelper.getSeekBarMax(this);
        // Sets the range to 1..256 with progress 0, matching the range used in the drawing example
        // below.
        RecentsSettingsHelper.setSeekBarMax(this, 256);
        RecentsSettingsHelper.getMinProgress(this);
        SeekBarHelper.setSeekBarMin(this, 1);
        LauncherCommonUtils.setProgressValue(this, 0);
        short[] arrayOfShort = getEncodedChars();
        // Key, start and length are each a constant XORed with a helper int that getGuardedInt
        // turns into 0 when its guard fails.
        int key = 0x1AC0D5 ^ getGuardedInt(SeekBarHelper.getSeedA());
        buildEncodedString(arrayOfShort, 0xDC82 ^ getGuardedInt(SeekBarHelper.getSeedB()),
                0x1AC637 ^ getGuardedInt(LauncherHelper.getXorKey()), key);
        this.mSmallPointColor = 1302574029;
        this.mPointsRadius = 16.0F;
        this.mPointPaint = new Paint();
        SeekBarHelper.setAntiAlias(getPointPaint(this), true);
        LauncherCommonUtils.setPaintStyle(getPointPaint(this), SeekBarHelper.getPaintStyle());
        LauncherHelper.setPaintStrokeWidth(getPointPaint(this), 0.0f);
        this.mBarDefaultValue = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LauncherHelper.setPaintColor(getPointPaint(this), getSmallPointColor(this));
        // Refreshes mMiddle before the dot decision; animate 0 keeps redraws from vibrating.
        applyMiddlePoint(this, RecentsSettingsHelper.getSeekBarProgress(this), SeekBarHelper.getSeekBarMax(this), 0);
        if (!isMiddle(this)) {
            // Mark the position of the default value on the track
            float width = LauncherCommonUtils.getViewWidth(this)
                    - SeekBarHelper.getViewPaddingLeft(this)
                    - SeekBarHelper.getViewPaddingRight(this);
            // With max equal to min the float division yields Infinity or NaN instead of throwing.
            int max = SeekBarHelper.getSeekBarMax(this);
            int min = RecentsSettingsHelper.getMinProgress(this);
            // The x position is the default value's fraction of the range times the padded track
            // width, plus the left padding. With track 1000, left padding 20, min 1, max 256 and
            // default 129, x = 1000*128/255 + 20 ≈ 522. The dot is drawn at half the view height.
            RecentsSettingsHelper.drawCircle(canvas,
                    SeekBarHelper.getViewPaddingLeft(this)
                            + width * (((float) SeekBarHelper.getBarDefaultValue(this) - min) / (max - min)),
                    LauncherHelper.getViewHeight(this) / 2, getPointsRadius(this),
                    getPointPaint(this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP and ACTION_MOVE share one path; every other action, down or cancel included,
        // is treated as a fresh touch.
        switch (LauncherCommonUtils.getActionMasked(event)) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE: {
                LauncherHelper.getViewHeight(this);
                float x = LauncherHelper.getMotionX(event);
                float y = SeekBarHelper.getMotionY(event);
                // While swiping, finger movement is scaled down for finer control
                float offset = (x - RecentsSettingsHelper.getTouchDownX(this)) / (4.0F
                        + (SeekBarHelper.getSeekBarMax(this) - RecentsSettingsHelper.getMinProgress(this)) / 20.0F);
                // When swiping, the event x is rebuilt from the helper's stored thumb position
                // instead of the raw finger position.
                if (RecentsSettingsHelper.getIsSwiping(this) != 0) {
                    x = LauncherCommonUtils.getValuePosX(this) + offset;
                }
                // An up event keeps its raw position unless the swiping flag is set, so only moves
                // mark the gesture as a swipe.
                if (LauncherCommonUtils.getActionMasked(event) != MotionEvent.ACTION_UP) {
                    LauncherHelper.setEventLocation(event, x, y);
                    mIsSwiping = 1;
                } else if (RecentsSettingsHelper.getIsSwiping(this) != 0) {
                    LauncherHelper.setEventLocation(event, x, y);
                }
                super.onTouchEvent(event);
                int width = LauncherCommonUtils.getViewWidth(this);
                // Width is passed as maxValue; animate 1 lets landing on the default value
                // vibrate.
                applyMiddlePoint(this, RecentsSettingsHelper.getSeekBarProgress(this), width, 1);
                return true;
            }

            default: {
                mTouchDownPosX = LauncherHelper.getMotionX(event);
                // Move the touch onto the thumb's current position so a tap does not make it jump
                int trackWidth = LauncherCommonUtils.getViewWidth(this)
                        - SeekBarHelper.getViewPaddingLeft(this)
                        - SeekBarHelper.getViewPaddingRight(this);
                int max = SeekBarHelper.getSeekBarMax(this);
                int min = RecentsSettingsHelper.getMinProgress(this);
                float valuePosX = (float) (RecentsSettingsHelper.getSeekBarProgress(this) - min)
                        / (max - min) * trackWidth
                        + SeekBarHelper.getViewPaddingLeft(this);
                LauncherHelper.setEventLocation(event, valuePosX, SeekBarHelper.getMotionY(event));
                mValuePosX = valuePosX;
                // Clears the swipe flag so the next move starts a new swipe from this thumb
                // position.
                mIsSwiping = 0;
                return super.onTouchEvent(event);
            }
        }
    }
}
