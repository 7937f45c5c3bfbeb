/*
 * Draws a one-shot particle burst over the DragLayer: a grid of pixels sampled from a bitmap
 * becomes sparks that fly out from a screen point, shrink and fade. The Spark objects live in one
 * static pool that is sized by the device level on first use, and each animator works on its own
 * contiguous slice chosen by its index. The constructor fills that slice and records each spark's
 * start and end values in a pair of Folme states. start() runs the Folme transition and attaches
 * the animator as a parasitic drawing object, so draw() paints the live sparks each frame.
 * BaseBoomTransitionListener links Folme callbacks back to the animator: it feeds a 450 ms
 * decelerating ratio into spark motion, ends the run after 500 ms and clears the running flag.
 */
package com.miui.home.launcher.uninstall;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.miui.home.common.utils.DimenUtils;
import com.miui.home.launcher.DragLayer;
import com.miui.home.launcher.common.ParasiticDrawingObject;
import com.miui.home.launcher.common.Utilities;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Random;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.FloatProperty;
import miuix.animation.utils.EaseManager;
import miuix.device.DeviceUtils;

public class BoomByFolmeAnimator implements ParasiticDrawingObject {
    /**
     * Stays -1 until initBoomNum reads the device level; MY_DEVICE_MAX_SPARK is replaced at the
     * same time, before the pool is allocated.
     */
    private static int MY_DEVICE_LEVEL = -1;
    private static int MY_DEVICE_MAX_SPARK = 23;
    private final Random mRandom = new Random();
    /**
     * True from start() until the transition completes or is cancelled; draw() paints only while
     * it is set.
     */
    private boolean mBegin = false;
    private final BaseBoomTransitionListener mBoomDefaultListener = new BaseBoomTransitionListener(this);
    /**
     * The default listener covers only the animator's own bookkeeping; callers replace it through
     * setListener before start(), and their subclasses call super to keep that bookkeeping.
     */
    private BaseBoomTransitionListener mBoomListener = mBoomDefaultListener;
    private DragLayer mDragLayer;
    /**
     * Base spark radius in pixels; each spark's initial radius is between 0.1 and 0.4 of it.
     */
    private static final int RADIUS = DimenUtils.getDipPixelSize(5);
    /**
     * Shared by every animator and never reallocated once created; each instance reads and writes
     * only indices mSparkLeft to mSparkRight.
     */
    private static Spark[] mSparks;
    private int mCol;
    private int mRow;
    /**
     * Copied from mDecelerateAnimator on each Folme update and handed to every spark in draw(), so
     * spark steps shrink from full size to nothing.
     */
    private float mDecelerateRatio;
    ValueAnimator mDecelerateAnimator;

    /**
     * A Folme value target name unique to this instance, so animators running at the same time do
     * not share state.
     */
    private String TARGET;
    private AnimState mFromState;
    private AnimState mToState;
    private int mIndex;
    private int mSparkCount;
    /**
     * Inclusive bounds of this instance's slice in mSparks.
     */
    private int mSparkLeft;
    private int mSparkRight;

    /**
     * The order matters: the Folme states must exist before initBoomSpark adds spark properties to
     * them, and the decelerate animator must exist before the listener starts it.
     */
    public BoomByFolmeAnimator(DragLayer dragLayer, Bitmap bitmap, int[] location, int size, int index) {
        mDragLayer = dragLayer;
        mIndex = index;
        initFolmeParam();
        initDecelerateAnimator();
        initBoomSpark(bitmap, location, size);
    }

    /**
     * This animator is started by the listener's onBegin rather than by start(), and its value is
     * only sampled in onUpdate, never listened to.
     */
    private void initDecelerateAnimator() {
        mDecelerateAnimator = new ValueAnimator();
        mDecelerateAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        mDecelerateAnimator.setFloatValues(1.0f, 0.0f);
        mDecelerateAnimator.setDuration(450);
    }

    private void initFolmeParam() {
        // The nanosecond timestamp makes the target and both state tags distinct for each
        // instance; doBoomAnim relies on the end tag to recognise the last burst.
        long index = System.nanoTime();
        TARGET = "BOOM" + index;
        mFromState = new AnimState("BF" + index);
        mToState = new AnimState("BT" + index);
    }

    private void initBoomSpark(Bitmap bitmap, int[] location, int size) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The pool and device level are set up once, on first use, before the grid size is chosen.
        if(mSparks == null) {
            initBoomNum();
            initSparkObject();
        }
        // The grid side is sqrt(pool size / burst count) capped by the level's limit; at level 1
        // or 2 with 5 icons, 2116/5 = 423 gives 20, so 400 sparks per icon. Integer division keeps
        // count times grid within the pool, e.g. 4 icons of 23x23 fill exactly 2116.
        if(MY_DEVICE_LEVEL == 2) {
            mRow = mCol = Math.min(23, (int) Math.sqrt((46 * 46) / size));
        } else if(MY_DEVICE_LEVEL == 1) {
            mRow = mCol = Math.min(23, (int) Math.sqrt((46 * 46) / size));
        } else {
            mRow = mCol = Math.min(13, (int) Math.sqrt((26 * 26) / size));
        }
        // The steps leave a one-step margin on each side, e.g. a 120 px wide bitmap with a 23-wide
        // grid samples every 120/25 = 4 px. rowStep is taken from the width and colStep from the
        // height.
        int rowStep = width / (mRow + 2);
        int colStep = height / (mCol + 2);
        int[] pixel = new int[width * height];
        bitmap.getPixels(pixel, 0, width, 0, 0, width, height);
        // Slices sit back to back, e.g. with 529 sparks each, index 3 covers 1587 to 2115.
        mSparkCount = mRow * mCol;
        mSparkLeft = mIndex * mSparkCount;
        mSparkRight = (mIndex + 1) * mSparkCount - 1;

        // When the slice would run past the pool no spark is set up here, and start() later
        // refuses to run.
        if(mSparks.length < mSparkRight + 1) {
            Log.i("BoomByFolmeAnimator", "Too many spark");
            return;
        }
        for (int i = 0; i < mCol; i++) {
            for (int j = 0; j < mRow; j++) {
                // The grid is square (mRow equals mCol), so i * mCol + j stays inside the slice.
                Spark spark = mSparks[mSparkLeft + i * mCol + j];
                // This selects the pixel at column (j+1)*rowStep - 1 and row (i+1)*colStep - 1.
                int pxIndex = (j + 1) * rowStep + ((i + 1) * colStep - 1) * width - 1; // 尽量取到有像素点的角标
                // The index can be negative when colStep is 0, i.e. the bitmap is shorter than the
                // grid plus two; the sample then falls back to column j of row i.
                if(pxIndex < 0) {
                    pxIndex = j + 1 + i * width - 1;
                }
                spark.initSpark(pixel[pxIndex], width, height, location, mRandom);
                // Each spark starts moving after a random 0 to 50 ms delay.
                initTarget(spark, (long) (mRandom.nextFloat() * 50));
            }
        }
        // The value target is put at the recorded start values so that start() animates from them
        // toward mToState.
        Folme.useValue(TARGET).setTo(mFromState);
        Folme.getTarget(TARGET).enableCheckValue(false);
    }

    /**
     * Folme reports this tag to the listener callbacks, and callers compare against it to identify
     * this burst.
     */
    public Object getToTag() {
        return mToState.getTag();
    }

    public void setListener(BaseBoomTransitionListener listener) {
        this.mBoomListener = listener;
    }

    /**
     * Only sparks with positive alpha are painted; alpha falls to 0 or below as visibility reaches
     * 1, so faded sparks are skipped. Returns false once the burst has ended.
     */
    @Override
    public boolean draw(Canvas canvas) {
        if(mBegin) {
            // The upper bound is inclusive, so every spark in the slice is drawn.
            for (int i = mSparkLeft; i <= mSparkRight; i++) {
                Spark spark = mSparks[i];
                if(spark.mAlpha > 0) {
                    spark.draw(canvas, mDecelerateRatio);
                }
            }
            // Invalidating on every painted frame keeps the drag layer redrawing for as long as
            // the burst runs.
            mDragLayer.invalidate();
            return true;
        }
        return false;
    }

    public boolean isStart() {
        return mBegin;
    }

    /**
     * Does nothing if the slice did not fit in the pool, leaving isStart() false.
     */
    public void start() {
        if(mSparks.length < mSparkRight + 1) {
            return;
        }
        mBegin = true;
        Folme.useValue(TARGET).to(mToState,
                new AnimConfig().addListeners(mBoomListener));
        // The animator is attached to the drag layer only after the transition starts, so its
        // first draw already sees mBegin set.
        mDragLayer.attachParasiticDrawingObject(this);
    }

    private float getVelocity() {
        // A speed in the range 70 to 670, used both for flight distance and for how soon a spark
        // fades.
        return mRandom.nextFloat() * 600 + 70;
    }

    /*
        TransitionListener 以弱引用持有动画对象
     */
    public static class BaseBoomTransitionListener extends TransitionListener {

        private WeakReference<BoomByFolmeAnimator> mRefs;

        public BaseBoomTransitionListener(BoomByFolmeAnimator folmeAnimator) {
            mRefs = new WeakReference<>(folmeAnimator);
        }

        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
            // A collected animator makes every callback a no-op.
            BoomByFolmeAnimator folmeAnimator = mRefs.get();
            if(folmeAnimator != null) {
                folmeAnimator.mDecelerateRatio = (float) folmeAnimator.mDecelerateAnimator.getAnimatedValue();
            }
        }

        @Override
        public void onBegin(Object toTag) {
            Log.i("BoomByFolmeAnimator", " onBegin");
            BoomByFolmeAnimator folmeAnimator = mRefs.get();
            if(folmeAnimator != null) {
                // Cancelling 500 ms after the start bounds the burst's length whatever the eases
                // would take; the decelerate animator is also started here so its ratio falls from
                // 1 to 0 over 450 ms.
                folmeAnimator.mDragLayer.postDelayed(() -> {
                    Folme.useValue(folmeAnimator.TARGET).cancel();
                    Log.i("BoomByFolmeAnimator", " cancel it");
                }, 500);
                folmeAnimator.mDecelerateAnimator.start();
                folmeAnimator.mDragLayer.invalidate();
            }
        }

        @Override
        public void onComplete(Object toTag) {
            Log.i("BoomByFolmeAnimator", " onComplete");
            BoomByFolmeAnimator folmeAnimator = mRefs.get();
            if(folmeAnimator != null) {
                // Completion and cancellation share the same cleanup: drawing stops and this
                // instance's Folme target is released.
                folmeAnimator.mBegin = false;
                Folme.clean(folmeAnimator.TARGET);
            }
        }

        @Override
        public void onCancel(Object toTag) {
            Log.i("BoomByFolmeAnimator", " onCancel");
            BoomByFolmeAnimator folmeAnimator = mRefs.get();
            if(folmeAnimator != null) {
                folmeAnimator.mBegin = false;
                Folme.clean(folmeAnimator.TARGET);
            }
        }

    }

    /**
     * Randomises a spark's size, opacity, speed and ease, and records its start values in
     * mFromState and its end values in mToState, with per-spark ease settings.
     */
    private void initTarget(Spark spark, long startDelay) {
        float alphaRatio = 0.7f + mRandom.nextFloat() * 0.3f;
        // E.g. a random 0.5 gives 0.1 + 0.15 = 0.25 of RADIUS.
        spark.mInitRadius = spark.mRadius = RADIUS * (0.1f + mRandom.nextFloat() * 0.3f);
        spark.mAlpha = alphaRatio;
        spark.mInitAlpha = alphaRatio;
        // The states hold the spark's start position in dp and a visibility of 0, and end at 1.0
        // for all three properties. Motion is driven by the special ease given here for each
        // property.
        mFromState.add(spark.propertyX, spark.mX)
                .add(spark.propertyY, spark.mY)
                .add(spark.propertyVisPer, 0.0);
        mToState.add(spark.propertyX, 1.0)
                .add(spark.propertyY, 1.0)
                .add(spark.propertyVisPer, 1.0);
        spark.velocity = getVelocity();
        EaseManager.EaseStyle offsetEaseStyle = EaseManager.getStyle(-4, -0.1f + mRandom.nextFloat());
        // Horizontal and vertical eases take the spark's velocity along its direction, with 30
        // added horizontally. The fade starts after 200 - velocity/5 ms, e.g. velocity 300 gives
        // 140 ms, and the range over all speeds is 66 to 186 ms.
        mToState.getConfig().setSpecial(spark.propertyX, offsetEaseStyle, startDelay,  new float[] {(float) ((spark.velocity + 30) * spark.cos)})
                .setSpecial(spark.propertyY, offsetEaseStyle, startDelay,  new float[] {(float) ((spark.velocity) * spark.sin)})
                .setSpecial(spark.propertyVisPer, EaseManager.getStyle(16, 700f), (long) (200 - spark.velocity / 5));
    }

    /**
     * One particle of the pool. Its three FloatProperty objects are keyed by pool index so Folme
     * can animate many sparks on one target; their setters write straight into this spark's
     * fields.
     */
    public static class Spark {
        public Spark(int index) {
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStyle(Paint.Style.STROKE);
            propertyX = new FloatProperty("x" + index) {
                @Override
                public float getValue(Object target) {
                    return mX;
                }

                @Override
                public void setValue(Object target, float value) {
                    // Each update moves x only by the current decelerate fraction of the remaining
                    // gap, so once the ratio reaches 0 the spark stops moving even if Folme keeps
                    // updating.
                    mX += (value - mX) * mDecelerateRatio;
                }
            };
            propertyY = new FloatProperty("y" + index) {
                @Override
                public float getValue(Object target) {
                    return mY;
                }

                @Override
                public void setValue(Object target, float value) {
                    mY += (value - mY) * mDecelerateRatio;
                }
            };
            propertyVisPer = new FloatProperty("visPer" + index) {
                @Override
                public float getValue(Object target) {
                    return mVisPer;
                }

                @Override
                public void setValue(Object target, float value) {
                    // Visibility drives both size and opacity: e.g. an initial alpha of 0.8 at
                    // visibility 0.5 gives alpha 0.3, paint alpha of about 76 for an opaque
                    // colour, and half the initial radius.
                    mVisPer = value;
                    mRadius = mInitRadius * (1 - mVisPer);
                    mAlpha = mInitAlpha - mVisPer;
                    mPaint.setAlpha((int) (Color.alpha(mColor) * mAlpha));
                    mPaint.setStrokeWidth(mRadius * 2);
                }
            };
        }

        private Paint mPaint = new Paint();
        private float mPerlinOffsetY;
        final FloatProperty propertyX;
        final FloatProperty propertyY;
        final FloatProperty propertyVisPer;
        public float mRadius;
        public float mAlpha;
        public float mVisPer;
        public double cos;
        public double sin;
        protected float velocity;
        private float mX;
        private float mY;
        private float mDecelerateRatio;
        private int mColor;
        public float mInitRadius;
        public float mInitAlpha;

        /**
         * Gives the spark its sampled colour, a random direction and an offset start point around
         * initPos; positions are kept in dp and converted back to pixels when drawn.
         */
        public void initSpark(int color, int maxWidth, int maxHeight, int[] initPos, Random mRandom){
            this.mColor = color;
            mVisPer = 0;
            double sectionRadius = mRandom.nextFloat() * 2 * (float) Math.PI;
            cos = Math.cos(sectionRadius);
            sin = Math.sin(sectionRadius);
            mPerlinOffsetY = mRandom.nextFloat() * 1000;
            mDecelerateRatio = 1f;
            // The ratio lies between 1 and 11 and divides the bitmap size, e.g. width 120, ratio 4
            // and cos 0.5 place the spark 15 px right of the centre.
            float ratio = Utilities.calcProgress(1, 11, mRandom.nextFloat());
            mX = DimenUtils.px2dp(initPos[0] + (maxWidth / ratio) * (float) cos);
            mY = DimenUtils.px2dp(initPos[1] + (maxHeight / ratio) * (float) sin);
            mPaint.setColor(mColor);
        }

        /**
         * Gravity-like drift adds visibility times velocity/16, e.g. velocity 320 at visibility
         * 0.5 lowers the spark by 10 dp.
         */
        public void draw(Canvas mCanvas, float decelerateRatio) {
            mDecelerateRatio = decelerateRatio;
            float testYFluctuation;
            float testY;
            // Only device levels 1 and 2 add the sine wobble; other levels draw the plain falling
            // path.
            if(MY_DEVICE_LEVEL == 2 || MY_DEVICE_LEVEL == 1) {
                testYFluctuation = perlin(mPerlinOffsetY + mRadius / 5) * 35f * mVisPer / 2;
                testY = mY + mVisPer * (velocity / 16);
            } else {
                testYFluctuation = 0f;
                testY = mY + mVisPer * (velocity / 16);;
            }
            float canvasY = testY + testYFluctuation;

            // With a round stroke cap and stroke width twice the radius, the point is drawn as a
            // dot of radius mRadius.
            mCanvas.drawPoint(DimenUtils.dp2px(mX), DimenUtils.dp2px(canvasY), mPaint);
        }

        /**
         * A fixed sum of sine waves of the seed, scaled by 0.06, so the result stays within about
         * ±1.01 and the wobble at full visibility within about ±17.7 dp.
         */
        private float perlin(float seed) {
            float perlinResult = 0f;
            perlinResult += (float) Math.sin(1) + (float) Math.sin(seed + 2.1) * 4.5f + (float) Math.sin((seed * 1.121) + 1.71999999999999997335) * 4f + (float) Math.sin((seed * 0.43700) + 2.22099999999999997868) * 5f + (float) Math.sin((seed * 4.26899999999999990230) + 3.11220000000000000195) * 2.5f;
            perlinResult *= 0.06f;
            return perlinResult;
        }
    }

    /**
     * Levels 1 and 2 get a pool of 46x46 sparks, and every other level gets 26x26.
     */
    public static void initBoomNum() {
        MY_DEVICE_LEVEL = DeviceUtils.getDeviceLevel();
        if(MY_DEVICE_LEVEL == 2) {
            MY_DEVICE_MAX_SPARK = 46 * 46;
        } else if(MY_DEVICE_LEVEL == 1){
            MY_DEVICE_MAX_SPARK = 46 * 46;
        } else {
            MY_DEVICE_MAX_SPARK = 26 * 26;
        }
    }

    /**
     * Fills the whole pool up front, so every slice index used by draw() refers to an existing
     * Spark.
     */
    public static void initSparkObject() {
        mSparks = new Spark[MY_DEVICE_MAX_SPARK];
        for (int j = 0; j < mSparks.length; j++) {
            mSparks[j] = new Spark(j);
        }
    }
}
