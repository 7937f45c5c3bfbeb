/*
 * Draws the pull-to-search edge effect: a filled quadratic curve that grows from one screen edge,
 * with a search icon and a "ready" circle centred in it. A Position strategy, TOP or BOTTOM, flips
 * the sign of the pull distance and release velocity and rotates the drawing 180 degrees for the
 * bottom edge, so the shared logic always works as if pulling from the top. onPull puts the effect
 * in the PULL state with a clamped distance, and each draw() first calls update() to turn the
 * current state into curve geometry and alphas. onRelease either animates the curve back to
 * nothing (REDUCE, then IDLE) or sends a PullVerticalEvent and animates the curve to full height
 * (REVEAL) before calling the subclass's open(). draw() returns true while the state is not IDLE,
 * which tells the caller that another frame is needed.
 */
package com.miui.home.launcher.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.PullVerticalEvent;

abstract class SearchEdgeEffect {
    /**
     * Duration in milliseconds of both the reduce and the reveal animation.
     */
    private static final int TIME = 200;
    /**
     * Release velocity at or above which a pull opens search even when the curve has not reached
     * its limit; compared after Position.getVelocity applies its sign.
     */
    private static final int VELOCITY = 1600;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_REDUCE = 2;
    private static final int STATE_REVEAL = 3;

    /**
     * The curve limit is the cell height, plus three quarters of the status bar height when the
     * launcher is padded for the status bar; for example a 200 px cell and an 80 px bar give 260.
     */
    public static Position TOP = new Position() {
        @Override
        Pair<Float, Float> getCurveLimitAndOffset(float cellHeight, float iconSize) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(Application.getInstance());
            float curveTopLimit = DeviceConfig.doLauncherHavePaddingTopForStatusBarAndNotch() ? cellHeight + (statusBarHeight - statusBarHeight / 4.0f) : cellHeight;
            float curveBottomOffset = statusBarHeight;
            return new Pair<>(curveTopLimit, curveBottomOffset);
        }

        @Override
        public float getDeltaDistance(float distance) {
            return distance;
        }

        @Override
        public float getDrawRotate() {
            return 0;
        }

        @Override
        public int getVelocity(int velocity) {
            return velocity;
        }
    };

    /**
     * Negates distance and velocity so that a pull from the bottom edge reaches the shared logic
     * with the same sign as a TOP pull.
     */
    public static Position BOTTOM = new Position() {
        @Override
        Pair<Float, Float> getCurveLimitAndOffset(float cellHeight, float iconSize) {
            float curveTopLimit = cellHeight;
            float curveBottomOffset = iconSize;

            int bottomPaddingHeight = DeviceConfigUtils.getNavigationBarHeight(Application.getInstance());
            if (DeviceConfigs.isShowNavigationBar()) {
                // Adds the navigation bar height and removes a quarter of the cell height; a 200
                // px cell with a 48 px bar gives 200 + 48 - 50 = 198.
                curveTopLimit += bottomPaddingHeight - curveTopLimit / 4.0f;
                curveBottomOffset = bottomPaddingHeight;
            }

            return new Pair<>(curveTopLimit, curveBottomOffset);
        }

        @Override
        public float getDeltaDistance(float distance) {
            return -distance;
        }

        @Override
        public float getDrawRotate() {
            return 180;
        }

        @Override
        public int getVelocity(int velocity) {
            return -velocity;
        }
    };

    private final Interpolator mInterpolator;
    /**
     * The running reduce or reveal animation, or null; it is cancelled whenever a new animation or
     * pull starts.
     */
    private Animator mAnimator;
    private final Position mPosition;

    private final Paint mCurvePaint = new Paint();
    private final Path mCurvePath = new Path();

    private final Paint mCirclePaint = new Paint();
    private Drawable mSearchDrawable;
    int mWidth;
    int mHeight;
    private int mIconColor = Application.getInstance().getResources().getColor(R.color.search_edge_icon);
    private int mIconColorReady = Application.getInstance().getResources().getColor(R.color.search_edge_icon_ready);

    // real time value for draw
    private float mCurveBottom,
            mCurveTop,
            // base curve height limit
            mCurveTopLimit,
            // the bottom position before reveal
            mCurveBottomOffset;
    private float mDistance,
            mDistanceLimit,
            mCurveAlpha,
            mIconAlpha,
            mCircleScale,
            mScale,
            mIconSize;
    /**
     * One of the STATE_ constants; only update() and the release logic read it.
     */
    private int mState = STATE_IDLE;

    /**
     * Factory keyed by effect kind; NULL yields no effect object, so callers must handle a null
     * result.
     */
    enum Type {
        NULL {
            @Override
            public SearchEdgeEffect createEdgeEffect(Context context, Position position, int width, int height) {
                return null;
            }
        },
        SEARCH {
            @Override
            public SearchEdgeEffect createEdgeEffect(Context context, Position position, int width, int height) {
                return new GlobalSearchEdgeEffect(context, position, width, height);
            }
        },
        FEED {
            @Override
            public SearchEdgeEffect createEdgeEffect(Context context, Position position, int width, int height) {
                return new FeedSearchEdgeEffect(context, position, width, height);
            }
        },
        CONTENT {
            @Override
            public SearchEdgeEffect createEdgeEffect(Context context, Position position, int width, int height) {
                return new ContentSearchEdgeEffect(context, position, width, height);
            }
        },
        GOOGLE_SEARCH {
            @Override
            public SearchEdgeEffect createEdgeEffect(Context context, Position position, int width, int height) {
                return new GoogleSearchEdgeEffect(context, position, width, height);
            }
        };

        public abstract SearchEdgeEffect createEdgeEffect(Context context, Position position, int width, int height);
    }

    public abstract static class Position {
        abstract Pair<Float, Float> getCurveLimitAndOffset(float cellHeight, float iconSize);

        public abstract float getDeltaDistance(float distance);

        public abstract float getDrawRotate();

        public abstract int getVelocity(int velocity);
    }

    /**
     * setSize is called last because it needs mPosition to compute the curve limits.
     */
    SearchEdgeEffect(Context context, Position position, int width, int height) {
        mCurvePaint.setAntiAlias(true);
        mCurvePaint.setColor(Application.getInstance().getResources().getColor(R.color.search_edge_bg_color));
        mCurvePaint.setStyle(Paint.Style.FILL);

        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(ContextCompat.getColor(context, R.color.pull_search_circle));
        mCirclePaint.setStyle(Paint.Style.FILL);

        mInterpolator = new DecelerateInterpolator();

        // The subclass's drawable resource id is read while this constructor is still running.
        mSearchDrawable = ContextCompat.getDrawable(context, getDrawableResource());
        mPosition = position;
        setSize(width, height);
    }

    abstract int getDrawableResource();

    abstract boolean canShowEffect();

    abstract void open();

    public Position getPosition() {
        return mPosition;
    }

    public boolean draw(Canvas canvas) {
        boolean needsInvalidate;
        int save = canvas.save();
        // Rotating about the view centre makes the BOTTOM position's 180 degrees move a curve
        // drawn down from y = 0 up from the bottom edge.
        canvas.rotate(mPosition.getDrawRotate(), mWidth / 2, mHeight / 2);
        needsInvalidate = onDraw(canvas);
        canvas.restoreToCount(save);
        return needsInvalidate;
    }

    private boolean onDraw(Canvas canvas) {
        update();

        mCurvePath.reset();
        // The path starts at the origin, goes down the left edge, curves across and returns up the
        // right edge; filling closes it along the top.
        mCurvePath.lineTo(0, mCurveBottom);
        // The control point sits at twice the bulge, because a quadratic Bezier's midpoint is
        // bottom + (control - bottom) / 2; that places the apex exactly at mCurveTop.
        mCurvePath.quadTo(mWidth / 2, mCurveBottom + (mCurveTop - mCurveBottom) * 2, mWidth, mCurveBottom);
        mCurvePath.lineTo(mWidth, 0);
        mCurvePaint.setAlpha((int) (mCurveAlpha * 255));
        canvas.drawPath(mCurvePath, mCurvePaint);

        int centerX, centerY;
        centerX = mWidth / 2;
        // Half the curve height plus a scaled offset; with curveTop 120, limit 120, icon 30 and
        // scale 1 the centre is 60 + 60 / 2 = 90.
        centerY = (int) ((mCurveTop / 2) + ((mCurveTopLimit - mIconSize * 2) * mScale / 2));

        int save = canvas.save();
        // A second rotation about the icon centre cancels the outer one for BOTTOM, so the icon is
        // drawn upright.
        canvas.rotate(mPosition.getDrawRotate(), centerX, centerY);
        drawIcon(canvas, centerX, centerY);
        canvas.restoreToCount(save);

        return mState != STATE_IDLE;
    }

    protected void drawIcon(Canvas canvas, int centerX, int centerY) {
        // mCircleScale becomes positive only after the pull reaches its full distance, so the
        // circle marks that a release will open search.
        if (mCircleScale > 0) {
            mCirclePaint.setAlpha((int) (mCircleScale * 255));
            canvas.drawCircle(centerX, centerY, mIconSize * mCircleScale / 2, mCirclePaint);
        }

        if (mIconAlpha > 0) {
            int iconSize = (int) (mIconSize * mScale);
            mSearchDrawable.setBounds(
                    centerX - iconSize / 2,
                    centerY - iconSize / 2,
                    centerX + iconSize / 2,
                    centerY + iconSize / 2
            );
            // The icon switches to the ready colour while the circle is visible.
            mSearchDrawable.setColorFilter(mCircleScale > 0 ? mIconColorReady : mIconColor, PorterDuff.Mode.SRC_ATOP);
            mSearchDrawable.setAlpha((int) (mIconAlpha * 255));
            mSearchDrawable.draw(canvas);
        }
    }

    private void update() {
        switch (mState) {
            case STATE_PULL:
                // Example: distance 150 with limit 300 gives ratio 0.5, and the decelerate curve 1
                // - (1 - 0.5)^2 gives 0.75, so mCurveTop becomes 0.75 of mCurveTopLimit.
                float ratio = Math.min(mDistance / mDistanceLimit, 1);
                float curveRatio = mInterpolator.getInterpolation(ratio);

                mCurveBottom = curveRatio * mCurveBottomOffset;
                mCurveTop = mCurveBottom + (mCurveTopLimit - mCurveBottomOffset) * curveRatio;
                // Steps 0.2 per drawn frame and is clamped to [0, 1], so the circle takes five
                // frames to grow fully once the pull is complete and five to shrink again.
                mCircleScale = Math.max(Math.min(1, mCircleScale + (curveRatio >= 1 ? 0.2f : -0.2f)), 0);
                mScale = mCurveAlpha = mIconAlpha = curveRatio;
                break;

            case STATE_REDUCE:
                mCircleScale = 0;
                // While the animator drives mCurveTop toward 0, the icon and curve fade and shrink
                // in proportion to the remaining height.
                mScale = mCurveAlpha = mIconAlpha = Math.min(mCurveTop / mCurveTopLimit, 1);
                break;

            case STATE_REVEAL:
                mCircleScale = 0;
                mIconAlpha = 0;
                // The icon is hidden during reveal; the curve alpha and scale stay capped at 1 as
                // mCurveTop grows toward mHeight.
                mCurveAlpha = mScale = Math.min(mCurveTop / mCurveTopLimit, 1);
                break;
        }
    }

    void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;

        // The icon is one twentieth of the height; a 2000 px height gives a 100 px icon, a 200 px
        // cell height and a 50 px icon size passed to the Position.
        mIconSize = height / 20f;
        Pair<Float, Float> limit = mPosition.getCurveLimitAndOffset(mIconSize * 2, mIconSize / 2);
        mCurveTopLimit = limit.first;
        mCurveBottomOffset = limit.second;
        // A full pull needs two launcher cell heights of travel.
        mDistanceLimit = DeviceConfigs.getCellHeight() * 2;
    }

    public void onPull(float deltaDistance, int offset) {
        // Pulls are ignored once a release animation has started; REDUCE returns to IDLE when its
        // animation ends, REVEAL through open() or finish().
        if (mState == STATE_REDUCE || mState == STATE_REVEAL) {
            return;
        }
        ConnectAnimManager.getInstance().cancelClosingAnim();
        cancelAnimator();
        mState = STATE_PULL;
        // Example: a delta of 500 with offset 100 and limit 300 gives min(400, 300) = 300; a
        // negative result clamps to 0.
        mDistance = Math.max(Math.min(mPosition.getDeltaDistance(deltaDistance) - offset, mDistanceLimit), 0);
    }

    public boolean onRelease(int velocity) {
        velocity = mPosition.getVelocity(velocity);

        // Reduces only when the curve has not reached its limit and the release is slower than
        // VELOCITY; repeated releases do not restart the animation.
        if (!(mCurveTop >= mCurveTopLimit) && velocity < VELOCITY) {
            if (mState != STATE_REDUCE) {
                mState = STATE_REDUCE;
                animReduce();
            }
            return false;
        } else {
            StateManager.Companion.getInstance().sendEvent(new PullVerticalEvent());
            // In split or small windows the reveal animation is skipped: the effect is reset first
            // and search opens at once.
            if (isRunningInSoscSplitOrSmallWindow()) {
                finish();
                open();
            } else if (mState != STATE_REVEAL) {
                mState = STATE_REVEAL;
                animReveal();
            }
            return true;
        }
    }

    void finish() {
        cancelAnimator();
        // Zeroing the geometry means the next draw produces an empty curve.
        mDistance = mCurveTop = mCurveBottom = 0;
        mState = STATE_IDLE;
    }

    boolean isFinish() {
        return mState == STATE_IDLE;
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animReduce() {
        cancelAnimator();
        // onAnimationEnd also runs after a cancel, so the state returns to IDLE either way.
        mAnimator = animCurve(false, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                mState = STATE_IDLE;
            }
        });
    }

    private void animReveal() {
        cancelAnimator();
        mAnimator = animCurve(true, new AnimatorListenerAdapter() {
            // Tells a natural end from a cancel, since onAnimationEnd fires in both cases; only a
            // completed reveal calls open().
            boolean isCanceled;

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (!isCanceled) open();
                else finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
            }
        });
    }

    private Animator animCurve(boolean isReveal, AnimatorSet.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The property names resolve to setCurveTop and setCurveBottom by reflection; @Keep stops
        // code shrinking from removing those setters.
        Animator top = ObjectAnimator.ofFloat(this, "curveTop", mCurveTop, isReveal ? mHeight : 0);
        Animator bottom = ObjectAnimator.ofFloat(this, "curveBottom", mCurveBottom, isReveal ? mHeight : 0);
        animatorSet.playTogether(top, bottom);
        animatorSet.addListener(listener);
        animatorSet.setDuration(TIME);
        animatorSet.setInterpolator(mInterpolator);
        animatorSet.start();
        return animatorSet;
    }

    @Keep
    public void setCurveTop(float curveTop) {
        mCurveTop = curveTop;
    }

    @Keep
    public void setCurveBottom(float curveBottom) {
        mCurveBottom = curveBottom;
    }

    /**
     * Colours are read again from resources and depend on them now reflecting the current mode;
     * the flag itself is not read.
     */
    public void onDarkModeChanged(boolean isDark) {
        mIconColor = Application.getInstance().getResources().getColor(R.color.search_edge_icon);
        mIconColorReady = Application.getInstance().getResources().getColor(R.color.search_edge_icon_ready);
        mCurvePaint.setColor(Application.getInstance().getResources().getColor(R.color.search_edge_bg_color));
        mCirclePaint.setColor(ContextCompat.getColor(Application.getInstance(), R.color.pull_search_circle));
    }

    /**
     * The override lasts until the next onDarkModeChanged, which resets mIconColor from resources.
     */
    protected void setIconColor(int color) {
        mIconColor =  color;
    }

    /**
     * The base class always takes the animated reveal path; a subclass returning true makes
     * onRelease reset the effect and open search at once.
     */
    public boolean isRunningInSoscSplitOrSmallWindow() {
        return false;
    }
}
