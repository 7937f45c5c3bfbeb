/*
 * Draws a small two-stroke chevron near the bottom of a fixed-height view, with a caption under it
 * in one sequence, and animates it as a swipe hint. onSizeChanged lays out the chevron ends and
 * the text baseline. onDraw rebuilds the path every frame from the shared offsets mTransY,
 * mChangeY and mTextTransY, which the animators and onNewHomeTransProgress write. Either start
 * method clears running work, builds one of two helper sequences, and posts a runnable that resets
 * state after 500 ms and starts that sequence. Each step reports alpha and vertical offset to an
 * AlphaUpdateListener, which must be set before starting, since its methods are called without a
 * null check.
 */
package com.miui.home.launcher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.miui.home.app.R;
import com.miui.home.common.utils.DimenUtils;

public class HomeFeedArrowView extends View {

    /**
     * Caption baseline before the extra mTextTransY offset is added.
     */
    private float mBaseline;
    private float mCenterX;
    /**
     * How far the chevron tip sits above its two ends: 10 gives an upward chevron, -10 a downward
     * one, and values in between a flatter one.
     */
    private float mChangeY;
    private ValueAnimator mDownAnimator;
    private float mEndX;
    private int mHeight;
    private boolean mIsDrawText;
    /**
     * Chooses which sequence the runnable starts, and when true it keeps the caption from being
     * drawn.
     */
    private boolean mIsStartFirstAnim;
    private int mLineWidth;
    private Paint mPaint;
    private Path mPath;
    private float mStartX;
    /**
     * Y of the two chevron ends before any lift is applied.
     */
    private float mStartY;
    private int mStrokeWidth;
    private String mText;
    private Paint mTextPaint;
    /**
     * Upward lift of the whole chevron; the sequences raise it to 34 or 40, and drag updates set
     * it back to 0.
     */
    private float mTransY;
    private int mWidth;
    private ValueAnimator mUpAnimator;
    private AlphaUpdateListener mAnimUpdateListener;
    /**
     * Both helpers are created on the first matching start and then kept.
     */
    private AnimUtil mAnimUtil;
    private AnimUtilFirstVersion mFirstAnimUtil;
    /**
     * Last drag translation seen while the arrow was visible; the next one is compared with it to
     * find the drag direction.
     */
    private float mLastViewTransY;
    /**
     * Extra downward offset of the caption: 50 puts it below its place, and 0 puts it on the
     * baseline.
     */
    private float mTextTransY;
    /**
     * Runs 500 ms after a start request. It returns the chevron to an invisible, upward, unlifted
     * state and tells the listener, then starts the sequence mIsStartFirstAnim selects; clear()
     * removes it, so a cancel before it runs skips the sequence.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mTextTransY = 50;
            mIsDrawText = false;
            mTransY = 0;
            mChangeY = 10;
            mPaint.setAlpha(0);
            invalidate();
            mAnimUpdateListener.onAlphaUpdate(0);
            mAnimUpdateListener.onTranslateY(0, true);
            if (mIsStartFirstAnim) {
                mFirstAnimUtil.startAnim();
            } else {
                mAnimUtil.startAnim();
            }
        }
    };

    public HomeFeedArrowView(Context context) {
        super(context);
        init();
    }

    /**
     * The arrow paint starts fully transparent, so nothing shows until a sequence or a drag update
     * raises its alpha.
     */
    private void init() {
        Resources resources = getResources();
        mHeight = resources.getDimensionPixelSize(R.dimen.home_feed_allow_height);
        mLineWidth = resources.getDimensionPixelSize(R.dimen.home_feed_allow_width);
        mText = resources.getString(R.string.slide_to_open_newhome);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(0);
        mStrokeWidth = 5;
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);
        mPath = new Path();
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(DimenUtils.dp2px(12.0f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAlphaUpdateListener(AlphaUpdateListener listener) {
        mAnimUpdateListener = listener;
    }

    /**
     * Height is forced to exactly mHeight whatever the parent asks, so onSizeChanged normally sees
     * h equal to mHeight; width follows the parent spec.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width is skipped and the previous layout is kept. For w = 1080 and mLineWidth =
        // 60 the ends sit at 510 and 570 with the tip at 540; the ends are 20 px above the bottom,
        // so a tip dropped by 10 still falls inside the view.
        if (w != 0) {
            mWidth = w;
            mCenterX = ((float) w) / 2.0f;
            mStartX = (((float) w) - ((float) mLineWidth)) / 2.0f;
            mEndX = mStartX + ((float) mLineWidth);
            mStartY = (float) ((h - (mStrokeWidth * 2)) - 10);
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            // Places the caption so its descent ends 8 px above the bottom of the view.
            mBaseline = ((((float) mHeight) - 8.0f) - fontMetrics.bottom) - 0.0f;
        }
    }

    protected void onDraw(Canvas canvas) {
        // The caption appears only in the second sequence, and only after its rise step has set
        // mIsDrawText.
        if (!(mIsStartFirstAnim || !mIsDrawText)) {
            canvas.drawText(mText, (float) (getWidth() / 2), mBaseline + mTextTransY, mTextPaint);
        }
        drawArrow(canvas);
    }

    /**
     * Two strokes run from each end to a shared tip, all lifted by mTransY; a negative mChangeY
     * puts the tip below the ends and flips the chevron to point down.
     */
    private void drawArrow(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(mStartX, mStartY - mTransY);
        float endY = (mStartY - mChangeY) - mTransY;
        mPath.lineTo(mCenterX, endY);
        mPath.moveTo(mEndX, mStartY - mTransY);
        mPath.lineTo(mCenterX, endY);
        canvas.drawPath(mPath, mPaint);
    }

    // Fades the arrow out near both ends of the progress range and bends it
    // toward the direction the view is being dragged.
    public void onNewHomeTransProgress(float progress, float viewTrans) {
        float transFraction;
        float alpha;
        // Here alpha means how faded the arrow is. Below 0.93 it is the distance from 0.93, capped
        // at 0.15 and scaled to 0..1: progress 0.85 gives 0.08 / 0.15 ≈ 0.53 and a paint alpha of
        // about 119, and 0.78 or less hides it fully. From 0.93 to 0.95 the arrow is opaque; above
        // 0.95 it fades again, so 0.975 gives a paint alpha of about 127 and 1.0 hides it.
        if (progress <= 0.93f) {
            if (0.93f - progress >= 0.15f) {
                transFraction = 0.15f;
            } else {
                transFraction = (float) (0.93 - progress);
            }
            alpha = transFraction >= 0.0f ? ((10.0f * transFraction) / 1.5f) : 0.0f;
        } else {
            alpha = progress - 0.95f >= 0.0f ? ((progress - 0.95f) * 20.0f) : 0.0f;
        }
        // A drag update drops any lift and hides the caption, and moves the whole view by
        // viewTrans instead.
        mTransY = 0;
        setTranslationY(viewTrans);
        mIsDrawText = false;
        int paintAlpha = (int) ((1.0f - alpha) * 255.0f);
        mPaint.setAlpha(paintAlpha);
        invalidate();
        // Direction is tracked only while the arrow is visible, so the first visible update is
        // compared against the last visible position.
        if (paintAlpha != 0) {
            boolean isMoveDown = viewTrans - mLastViewTransY > 0.0f;
            boolean isMoveUp = viewTrans - mLastViewTransY < 0.0f;
            mLastViewTransY = viewTrans;
            // Dragging down morphs the tip to -10 and dragging up morphs it to 10. Nothing starts
            // if the tip is already there or that morph is running; otherwise the opposite morph
            // is cancelled first so the two never both write mChangeY. An unchanged viewTrans
            // leaves the chevron as it is.
            if (isMoveDown) {
                if (mChangeY != -10) {
                    if (mDownAnimator == null || !mDownAnimator.isRunning()) {
                        cancelDownUpAnimator();
                        if (mDownAnimator == null) {
                            mDownAnimator = getArrowAnimator(-10.0f);
                        }
                        mDownAnimator.start();
                    } else {
                        return;
                    }
                }
                return;
            }
            if (isMoveUp) {
                if (mChangeY != 10) {
                    if (mUpAnimator == null || !mUpAnimator.isRunning()) {
                        cancelDownUpAnimator();
                        if (mUpAnimator == null) {
                            mUpAnimator = getArrowAnimator(10.0f);
                        }
                        mUpAnimator.start();
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Builds a 300 ms morph of mChangeY from its current value to changeToY, redrawing on every
     * frame; onNewHomeTransProgress stores the result and reuses it.
     */
    private ValueAnimator getArrowAnimator(float changeToY) {
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{mChangeY, changeToY});
        animator.setDuration(300);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mChangeY = ((Float) animation.getAnimatedValue()).floatValue();
                invalidate();
            }
        });
        return animator;
    }

    /**
     * Stops anything running, hides the arrow and resets the view offset, then schedules the
     * rise-and-remove sequence. The helper keeps the listener it was given when it was built, so a
     * later setAlphaUpdateListener does not reach it.
     */
    public void startFirstVersionAnim() {
        clear();
        resetView();
        if (mFirstAnimUtil == null) {
            mFirstAnimUtil = new AnimUtilFirstVersion(mAnimUpdateListener);
        }
        mFirstAnimUtil.initAnimtor();
        startAnim(true);
    }

    /**
     * Same preparation as the first start, but it schedules the bounce, caption and fade sequence.
     */
    public void startSecondVersionAnim() {
        clear();
        resetView();
        if (mAnimUtil == null) {
            mAnimUtil = new AnimUtil(mAnimUpdateListener);
        }
        mAnimUtil.initAnimtor();
        startAnim(false);
    }

    private void resetView() {
        mPaint.setAlpha(0);
        mIsDrawText = false;
        setTranslationY((float) 0);
        invalidate();
    }

    /**
     * The sequence begins only after the 500 ms delay, through mRunnable.
     */
    private void startAnim(boolean isFirstVersion) {
        mIsStartFirstAnim = isFirstVersion;
        postDelayed(mRunnable, 500);
    }

    /**
     * Hides the arrow before detaching it; the parent is cast to ViewGroup, and a view without a
     * parent is left as it is.
     */
    private void removeArrowView() {
        mPaint.setAlpha(0);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    /**
     * Cancels all animation and any pending start, and also detaches the view when isRemoveView is
     * true.
     */
    public void cancelAnimRemoveView(boolean isRemoveView) {
        clear();
        if (isRemoveView) {
            removeArrowView();
        }
    }

    /**
     * The listener is reset to alpha 0 and offset 0 only for a sequence that was actually running,
     * because clearAnim returns false otherwise. The pending runnable is removed last, so a queued
     * start never fires.
     */
    private void clear() {
        mIsDrawText = false;
        cancelDownUpAnimator();
        if (!(mAnimUtil == null || !mAnimUtil.clearAnim())) {
            mAnimUpdateListener.onAlphaUpdate(0);
            mAnimUpdateListener.onTranslateY(0, true);
        }
        if (!(mFirstAnimUtil == null || !mFirstAnimUtil.clearAnim())) {
            mAnimUpdateListener.onAlphaUpdate(0);
            mAnimUpdateListener.onTranslateY(0, true);
        }
        removeCallbacks(mRunnable);
    }

    private void cancelDownUpAnimator() {
        if (mDownAnimator != null && mDownAnimator.isRunning()) {
            mDownAnimator.cancel();
        }
        if (mUpAnimator != null && mUpAnimator.isRunning()) {
            mUpAnimator.cancel();
        }
    }

    /**
     * Runs the second sequence: a 34 px bounce, a set that replays the same bounce animator after
     * 400 ms, a fade-in, then a rise that swaps the arrow for the caption, and finally the caption
     * fades out.
     */
    private class AnimUtil {
        private AnimatorSet mAnimatorSet;
        private AlphaUpdateListener mAlphaUpdateListener;
        private ValueAnimator mEndAnimator;
        private ValueAnimator mFirstAnimator;
        private LinearInterpolator mLinearInterpolator = new LinearInterpolator();
        private AnimatorSet mSecondAnimSet;
        private AnimatorSet mThirdAnimSet;

        public AnimUtil(AlphaUpdateListener listener) {
            mAlphaUpdateListener = listener;
        }

        /**
         * Built once. The value runs 0 → 1 → 0 over 600 ms, so mTransY goes 0 → 34 → 0. Alpha is
         * three times the value, capped at 1: a value of 0.2 gives a paint alpha of 153, so the
         * arrow is opaque above about 0.33 and fades only in the last third of the descent.
         */
        private void initFirstAnimator() {
            if (mFirstAnimator == null) {
                mChangeY = 10;
                mFirstAnimator = ValueAnimator.ofFloat(new float[]{0, 1.0f, 0.0f});
                mFirstAnimator.addUpdateListener(new AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = ((Float) animation.getAnimatedValue()).floatValue();
                        mTransY = 34.0f * fraction;
                        mAlphaUpdateListener.onTranslateY(mTransY, true);
                        float paintAlpha = fraction * 3.0f;
                        if (paintAlpha > 1.0f) {
                            paintAlpha = 1.0f;
                        }
                        mPaint.setAlpha((int) (255.0f * paintAlpha));
                        mAlphaUpdateListener.onAlphaUpdate(paintAlpha);
                        invalidate();
                    }
                });
                mFirstAnimator.setInterpolator(mLinearInterpolator);
                mFirstAnimator.setDuration(600);
            }
        }

        /**
         * Rebuilt on every initAnimtor call, so it wraps the current mFirstAnimator.
         */
        private void initSecondAnimator() {
            mSecondAnimSet = new AnimatorSet();
            mSecondAnimSet.setStartDelay(400);
            mSecondAnimSet.play(mFirstAnimator);
        }

        /**
         * After a 400 ms delay it plays a 200 ms fade-in of the resting arrow, then a 300 ms rise
         * to 34 px. During the rise the arrow fades out while the caption fades in and slides up
         * from 50 px low; at the midpoint both are near alpha 127 and the caption is 25 px low.
         */
        private void initThirdAnimator() {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(new int[]{0, 255});
            valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int alpha = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                    mPaint.setAlpha(alpha);
                    mAlphaUpdateListener.onAlphaUpdate(((float) alpha) / 255.0f);
                    mAlphaUpdateListener.onTranslateY(0.0f, true);
                    invalidate();
                }
            });
            valueAnimator.setInterpolator(mLinearInterpolator);
            valueAnimator.setDuration(200);
            ValueAnimator valueAnimatorDown = ValueAnimator.ofFloat(0.0f, 34.0f);
            valueAnimatorDown.addUpdateListener(new AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mTransY = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    mAlphaUpdateListener.onTranslateY(0.0f, false);
                    // Setting this flag is what lets onDraw show the caption; the listener is held
                    // at alpha 1 meanwhile.
                    mIsDrawText = true;
                    float fraction = valueAnimator.getAnimatedFraction();
                    mPaint.setAlpha((int) ((1.0f - fraction) * 255.0f));
                    mTextPaint.setAlpha((int) (255.0f * fraction));
                    mTextTransY = 50.0f - (50.0f * fraction);
                    mAlphaUpdateListener.onAlphaUpdate(1.0f);
                    invalidate();
                }
            });
            valueAnimatorDown.setInterpolator(mLinearInterpolator);
            valueAnimatorDown.setDuration(300);
            mThirdAnimSet = new AnimatorSet();
            mThirdAnimSet.setStartDelay(400);
            mThirdAnimSet.playSequentially(new Animator[]{valueAnimator, valueAnimatorDown});
        }

        /**
         * After 1100 ms the caption fades from 255 to 0 over 300 ms while the arrow stays hidden,
         * and the listener's alpha follows the caption.
         */
        private void initFourthAnimator() {
            mEndAnimator = ValueAnimator.ofInt(new int[]{255, 0});
            mEndAnimator.addUpdateListener(new AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int alpha = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                    mPaint.setAlpha(0);
                    mTextPaint.setAlpha(alpha);
                    mAlphaUpdateListener.onAlphaUpdate(((float) alpha) / 255.0f);
                    mAlphaUpdateListener.onTranslateY(0.0f, true);
                    invalidate();
                }
            });
            mEndAnimator.setInterpolator(mLinearInterpolator);
            mEndAnimator.setStartDelay(1100);
            mEndAnimator.setDuration(300);
        }

        /**
         * The bounce is created once, but the three later steps are rebuilt on each call.
         */
        public void initAnimtor() {
            initFirstAnimator();
            initSecondAnimator();
            initThirdAnimator();
            initFourthAnimator();
        }

        /**
         * Plays the four steps strictly in order in a new set, which is kept so clearAnim can
         * cancel it.
         */
        private void startAnim() {
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playSequentially(new Animator[]{mFirstAnimator, mSecondAnimSet, mThirdAnimSet, mEndAnimator});
            mAnimatorSet.start();
        }

        /**
         * Returns true only when it cancelled a running set, which tells clear() to reset the
         * listener.
         */
        public boolean clearAnim() {
            if (mAnimatorSet == null || !mAnimatorSet.isRunning()) {
                return false;
            }
            mAnimatorSet.cancel();
            return true;
        }
    }

    /**
     * Runs the first sequence: the arrow rises 40 px while fading out, then only the listener
     * fades and the view detaches itself.
     */
    private class AnimUtilFirstVersion {
        private ValueAnimator mAgreeAlphaAnimator;
        private ValueAnimator mAgreeChangeYAnimator;
        private AnimatorSet mAnimatorSet;
        private AlphaUpdateListener mAlphaUpdateListener;
        private LinearInterpolator mLinearInterpolator = new LinearInterpolator();

        public AnimUtilFirstVersion(AlphaUpdateListener listener) {
            this.mAlphaUpdateListener = listener;
        }

        /**
         * Built once and lasts 350 ms. The arrow lifts from 0 to 40 px as its paint fades from 255
         * to 0, so halfway it is 20 px up at alpha 127, while the listener is held at alpha 1.
         */
        private void initChangeYAnimator() {
            if (mAgreeChangeYAnimator == null) {
                mAgreeChangeYAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 40.0f});
                mAgreeChangeYAnimator.addUpdateListener(new AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        mPaint.setAlpha((int) ((1.0f - valueAnimator.getAnimatedFraction()) * 255.0f));
                        mTransY = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                        mAlphaUpdateListener.onAlphaUpdate(1.0f);
                        invalidate();
                    }
                });
                mAgreeChangeYAnimator.setInterpolator(mLinearInterpolator);
                mAgreeChangeYAnimator.setDuration(350);
            }
        }

        /**
         * Built once and lasts 400 ms; the arrow stays hidden at a 40 px lift while the listener's
         * alpha falls from 1 to 0.
         */
        private void initAlphaAnimator() {
            if (mAgreeAlphaAnimator == null) {
                mAgreeAlphaAnimator = ValueAnimator.ofInt(new int[]{255, 0});
                mAgreeAlphaAnimator.addUpdateListener(new AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int alpha = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                        mPaint.setAlpha(0);
                        mTransY = 40;
                        mAlphaUpdateListener.onAlphaUpdate(((float) alpha) / 255.0f);
                        invalidate();
                    }
                });
                mAgreeAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                    // Reset on every start, so a cancel in one run does not block removal in the
                    // next.
                    private boolean mCanceled;

                    public void onAnimationStart(Animator animation) {
                        mCanceled = false;
                    }

                    public void onAnimationCancel(Animator animation) {
                        mCanceled = true;
                    }

                    public void onAnimationEnd(Animator animation) {
                        // Android calls onAnimationEnd after a cancel too; only a fade that ran to
                        // completion removes the view.
                        if (!mCanceled) {
                            removeArrowView();
                        }
                    }
                });
                mAgreeAlphaAnimator.setInterpolator(mLinearInterpolator);
                mAgreeAlphaAnimator.setDuration(400);
            }
        }

        public void initAnimtor() {
            initChangeYAnimator();
            initAlphaAnimator();
        }

        /**
         * Plays the lift and then the fade in a new set, which is stored for clearAnim.
         */
        private void startAnim() {
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playSequentially(new Animator[]{mAgreeChangeYAnimator, mAgreeAlphaAnimator});
            mAnimatorSet.start();
        }

        public boolean clearAnim() {
            if (mAnimatorSet == null || !mAnimatorSet.isRunning()) {
                return false;
            }
            mAnimatorSet.cancel();
            return true;
        }
    }

    /**
     * Receives every visual change so other views can track the arrow. onAlphaUpdate gets values
     * from 0 to 1, and onTranslateY gets the lift during the bounce and 0 elsewhere; followArrow
     * is false only during the rise that reveals the caption.
     */
    public interface AlphaUpdateListener {
        void onAlphaUpdate(float alpha);

        void onTranslateY(float translateY, boolean followArrow);
    }
}
