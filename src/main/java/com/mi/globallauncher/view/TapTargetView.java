/*
 * Full-size overlay drawn on a software layer. On each draw it finds the target's bounds relative
 * to itself, fills with the dim colour, draws an outer circle and a target circle, and lays out
 * the title below or above. Touches recompute the bounds and are sorted into a tap on the target,
 * a long press on the target or a tap elsewhere, each sent to the Listener, whose defaults dismiss
 * the guide. dismiss removes the view from its parent once and reports through onTargetDismissed.
 * Adding the view to a parent is left to the caller.
 */
package com.mi.globallauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A guide overlay that dims its parent, rings one target view with a coloured circle and shows a
 * title beside it. Taps on the target, long presses and taps elsewhere go to the listener.
 */
public class TapTargetView extends View {

    /** Told how the user answers the guide; by default a target tap dismisses it. */
    public static class Listener {
        /**
         * By default a tap on the target dismisses the guide as user-initiated.
         */
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        public void onTargetLongClick(TapTargetView view) {
            // A long press behaves like a tap by default, so overriding onTargetClick changes
            // both.
            onTargetClick(view);
        }

        public void onTargetCancel(TapTargetView view) {
            // A cancel dismisses with userInitiated set to false.
            view.dismiss(false);
        }

        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }

    /**
     * Only its width is used here, to wrap the title.
     */
    private final ViewGroup mBoundingParent;
    private final TapTarget mTarget;
    private final Listener mListener;
    private final Paint mOuterCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTargetCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int mDimColor;
    private final int mOuterCirclePadding;
    private final int mTextPadding;
    private final int[] mOffset = new int[2];
    private final Rect mTargetBounds = new Rect();
    /**
     * Becomes false once, on dismiss, and never turns true again, so dismiss runs at most once and
     * later touches are ignored.
     */
    private boolean mVisible = true;
    private boolean mLongPressed;
    /**
     * Posted when the target is pressed; if it runs before the finger lifts, mLongPressed stops
     * the lift from also counting as a tap.
     */
    private final Runnable mLongPress = () -> {
        mLongPressed = true;
        onLongTap();
    };

    /**
     * @param context       the context
     * @param parent        the view the guide covers and dims
     * @param boundingParent the view that bounds the guide, or null for {@code parent}
     * @param target        what to highlight
     * @param listener      told of the user's answer
     */
    public TapTargetView(Context context, ViewGroup parent, ViewGroup boundingParent,
            TapTarget target, Listener listener) {
        super(context);
        mBoundingParent = boundingParent != null ? boundingParent : parent;
        mTarget = target;
        mListener = listener != null ? listener : new Listener();
        // -1 means unset, and the dim colour then stays 0, fully transparent, so the parent shows
        // without dimming.
        mDimColor = target.mDimColorRes != -1 ? context.getColor(target.mDimColorRes) : 0;
        int outerColor = target.mOuterCircleColorRes != -1
                ? context.getColor(target.mOuterCircleColorRes) : Color.BLACK;
        mOuterCirclePaint.setColor(outerColor);
        // This alpha replaces the resource colour's own alpha; the default 0.96 gives 245.
        mOuterCirclePaint.setAlpha(Math.round(target.mOuterCircleAlpha * 255));
        if (target.mDrawShadow) {
            // The shadow has an 8 dp blur, a 4 dp downward offset and half-opaque black.
            mOuterCirclePaint.setShadowLayer(dp(8), 0, dp(4), 0x80000000);
        }
        mTargetCirclePaint.setColor(target.mTargetCircleColorRes != -1
                ? context.getColor(target.mTargetCircleColorRes) : Color.WHITE);
        // CLEAR erases pixels to transparent, which cuts a hole through the dim colour and the
        // outer circle. Because the view draws in its own software layer, the hole shows whatever
        // lies beneath this view.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mTitlePaint.setColor(target.mTitleTextColorRes != -1
                ? context.getColor(target.mTitleTextColorRes) : Color.WHITE);
        mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                target.mTitleTextSizeSp, getResources().getDisplayMetrics()));
        mOuterCirclePadding = dp(target.mOuterCirclePaddingDp);
        mTextPadding = dp(target.mTextPaddingDp);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public boolean isVisible() {
        // This also becomes false once other code has removed the view from its parent.
        return mVisible && getParent() != null;
    }

    /** Removes the guide from its parent. */
    public void dismiss(boolean userInitiated) {
        if (!mVisible) {
            return;
        }
        mVisible = false;
        // A pending long press would otherwise fire after the guide is gone.
        removeCallbacks(mLongPress);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The listener is told only after the view has been removed.
        mListener.onTargetDismissed(this, userInitiated);
    }

    private void updateTargetBounds() {
        Rect onScreen = mTarget.bounds();
        // Subtracting this view's screen origin from the target's screen rectangle gives the
        // target in this view's coordinates, so the circle follows the target if either one moves.
        getLocationOnScreen(mOffset);
        mTargetBounds.set(onScreen);
        mTargetBounds.offset(-mOffset[0], -mOffset[1]);
    }

    private float targetRadius() {
        // The radius is half the longer side; a 48x40 target gets 24.
        return Math.max(mTargetBounds.width(), mTargetBounds.height()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateTargetBounds();
        // With a dim colour of 0 this draws nothing.
        canvas.drawColor(mDimColor);
        float cx = mTargetBounds.exactCenterX();
        float cy = mTargetBounds.exactCenterY();
        float targetRadius = targetRadius();
        // The title wraps to the bounding parent's width less the padding on both sides. The floor
        // of 1 keeps StaticLayout valid when that parent has not been laid out yet.
        int textWidth = Math.max(1, mBoundingParent.getWidth() - 2 * mTextPadding);
        StaticLayout title = StaticLayout.Builder.obtain(mTarget.mTitle, 0,
                mTarget.mTitle.length(), mTitlePaint, textWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setLineSpacing(0, mTarget.mTitleTextSpacingMult)
                .build();
        // Any vertical gravity other than TOP puts the title below the target.
        boolean below = (mTarget.mTextGravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP;
        // Example: cy 500, target radius 24, text padding 120 px (40 dp at density 3) and title
        // height 90 give textTop 644 below the target, or 500 - 24 - 120 - 90 = 266 above it.
        float textTop = below ? cy + targetRadius + mTextPadding
                : cy - targetRadius - mTextPadding - title.getHeight();
        float outerCy = cy;
        float outerRadius = targetRadius + mOuterCirclePadding;
        // Continuing the example below the target with an outer padding of 120: textCenter is 689,
        // outerCy is (500 + 689) / 2 = 594.5, and the radius is 94.5 + 45 + 120 = 259.5.
        if (mTarget.mAutoCalculateOuterCircleCenterPoint) {
            float textCenter = textTop + title.getHeight() / 2f;
            outerCy = (cy + textCenter) / 2f;
            outerRadius = Math.abs(textCenter - cy) / 2f + title.getHeight() / 2f
                    + mOuterCirclePadding;
        }
        // The outer circle is drawn first, so the target circle or its hole lies on top of it.
        canvas.drawCircle(cx, outerCy, outerRadius, mOuterCirclePaint);
        canvas.drawCircle(cx, cy, targetRadius, mTarget.mTransparentTarget ? mClearPaint
                : mTargetCirclePaint);
        canvas.save();
        // The title's x is the text padding in this view's coordinates, while its width comes from
        // the bounding parent.
        canvas.translate(mTextPadding, textTop);
        title.draw(canvas);
        canvas.restore();
    }

    private boolean isOnTarget(float x, float y) {
        float dx = x - mTargetBounds.exactCenterX();
        float dy = y - mTargetBounds.exactCenterY();
        float r = targetRadius();
        // This is the same circle that is drawn, so parts of the target's rectangle outside it
        // count as off the target.
        return dx * dx + dy * dy <= r * r;
    }

    private void onLongTap() {
        mListener.onTargetLongClick(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mVisible) {
            return false;
        }
        // The bounds are refreshed because a touch can arrive before any draw or after the target
        // has moved.
        updateTargetBounds();
        boolean onTarget = isOnTarget(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLongPressed = false;
                if (onTarget) {
                    // Only a press on the target starts the long-press timer.
                    postDelayed(mLongPress, android.view.ViewConfiguration.getLongPressTimeout());
                }
                // Returning true on a press claims the whole gesture, so the lift reaches this
                // view and no touch falls through to views beneath.
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                // A lift that follows an already handled long press ends the gesture without
                // anything further.
                if (mLongPressed) {
                    return true;
                }
                // The target is judged at the lift position, so pressing on the target and lifting
                // off it counts as a tap elsewhere.
                if (onTarget) {
                    mListener.onTargetClick(this);
                } else if (mTarget.mCancelable) {
                    mListener.onTargetCancel(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                return true;
            default:
                return true;
        }
    }
}
