/*
 * Plays the entry animation for a view added to a CellLayout. The view fades and scales in, and
 * optionally a white ring spreads from its centre and bumps the other children as it reaches them.
 * startPrepare records each tagged child's centre, cell area and distance from the new view. A
 * Folme value "radius" then grows, and after 300 ms it is driven back to 0. Each update sets
 * mRadius, redraws the ring through the CellLayout draw callback and calls checkWave. When an
 * update reports completion, onAnimationEnd drops all state and the callback.
 */
package com.miui.home.launcher;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.miui.home.common.utils.DimenUtils;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import miuix.animation.Folme;
import miuix.animation.FolmeStyle;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

public class MIUIWidgetAddAnimator {
    /**
     * Bound to the main looper, so the delayed Folme calls run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private CellLayout mContainer;
    private Paint mPaint;
    private AnimationWidget mPivotWidget;
    private List<AnimationWidget> mWidgets;
    private double mRadius;
    private boolean mStarted;
    private int mMaxSpeed;

    public MIUIWidgetAddAnimator() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke width of 80 is in pixels, not dp.
        mPaint.setStrokeWidth(80);
    }

    private void startPrepare(CellLayout cellLayout, View view) {
        mContainer = cellLayout;
        // The CellLayout calls draw() while this callback is registered, and onAnimationEnd
        // unregisters it.
        cellLayout.setOnDrawCallback(this::draw);
        int childCount = cellLayout.getChildCount();
        AnimationWidget pivot = new AnimationWidget(view);

        List<AnimationWidget> widgets = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            View child = cellLayout.getChildAt(i);
            // Children without an ItemInfo tag are left out of the wave.
            ItemInfo itemInfo = (ItemInfo) child.getTag();
            if (itemInfo == null) {
                continue;
            }
            // The added view reuses the pivot object, so it sits in mWidgets at distance 0.
            AnimationWidget animationWidget = view == child ? pivot : new AnimationWidget(child);
            // mass is the cell area, so a 2x2 widget has mass 4.
            animationWidget.mass = itemInfo.spanX * itemInfo.spanY;
            double a = Math.abs(pivot.centerX - animationWidget.centerX);
            double b = Math.abs(pivot.centerY - animationWidget.centerY);
            // This is the Euclidean distance between centres in pixels. For example, offsets of
            // 300 and 400 give 500.
            double c = Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
            animationWidget.distance = (float) c;
            widgets.add(animationWidget);
        }

        mPivotWidget = pivot;
        mWidgets = widgets;
        // mMaxSpeed grows with the pivot's area, so a 2x2 pivot gives 8. It is used as the ease
        // parameter and, times 1000, as the velocity for a full-strength wave.
        mMaxSpeed = pivot.mass * 2;
        Log.d("WidgetAddAnimator", "mMaxSpeed = " + mMaxSpeed);
    }

    public void start(CellLayout cellLayout, View view, boolean needsExtraAnimation) {
        // Alpha is set to 0 before the Folme state runs, so the view does not show at full opacity
        // before the first frame.
        view.setAlpha(0);
        FolmeStyle tmp = Folme.useAt(view).state();
        AnimState from = new AnimState().add(ViewProperty.ALPHA, 0.0)
                .add(ViewProperty.SCALE_Y, 0.9f)
                .add(ViewProperty.SCALE_X, 0.9f);
        AnimState to = new AnimState()
                .add(ViewProperty.ALPHA, 1.0)
                .add(ViewProperty.SCALE_Y, 1f)
                .add(ViewProperty.SCALE_X, 1f);
        // The view jumps to alpha 0 and scale 0.9, then animates to 1. Scale uses its own ease
        // parameters, separate from alpha.
        tmp.setTo(from)
                .to(to,
                        new AnimConfig().setEase(EaseManager.getStyle(-2, 1f, 0.4f))
                                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.75f, 0.35f))
                                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.75f, 0.35f)));

        // Without the extra animation only the fade-in runs, and no draw callback or wave state is
        // set.
        if (!needsExtraAnimation) {
            return;
        }
        startPrepare(cellLayout, view);
        mStarted = true;
        // Any animation still bound to this object is dropped before the radius is reset to 0.
        Folme.clean(this);
        Folme.useValue(this).setup("add").setTo("radius", 0f);

        TransitionListener listener = new TransitionListener() {
            @Override
            public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
                if (updateList == null || updateList.isEmpty()) {
                    return;
                }
                UpdateInfo updateInfo = updateList.iterator().next();
                Log.d("WidgetAddAnimator", "updateInfo.getFloatValue() = " + updateInfo.getFloatValue());
                Log.d("WidgetAddAnimator", "updateInfo.velocity = " + updateInfo.velocity);
                // Updates that arrive after onAnimationEnd are ignored, since mWidgets and
                // mContainer are null by then.
                if (!mStarted) {
                    return;
                }
                setRadius(updateInfo.getFloatValue());
                checkWave((float) updateInfo.velocity);
                if (updateInfo.isCompleted) {
                    onAnimationEnd();
                }
            }
        };

        // The target Float.MAX_VALUE only makes the radius grow. The post below reverses it toward
        // 0 after 300 ms.
        Folme.useValue(this).setup("add")
                .to("radius", Float.MAX_VALUE,
                        new AnimConfig().setEase(EaseManager.getStyle(-3, mMaxSpeed))
                                .addListeners(listener));
        setRadius(0);

        // A first checkWave at the reference velocity gives speedRatio 1 and a ring alpha of
        // (int)(0.3*255) = 76. It also waves the pivot at once, since its distance 0 is within
        // radius 0.
        checkWave(mMaxSpeed * 1000f);

        mHandler.postDelayed(() -> {
            Folme.useValue(this).setup("add")
                    .to("radius", 0f,
                            new AnimConfig().setEase(EaseManager.getStyle(-4, 0.8f))
                                    .addListeners(listener));
        }, 300);
    }

    private void checkWave(float velocity) {
        // speedRatio compares velocity with mMaxSpeed*1000. For example, mMaxSpeed 8 and velocity
        // 4000 give 0.5 and a ring alpha of (int)(0.5*0.3*255) = 38.
        float speedRatio = velocity / (mMaxSpeed * 1000);
        mPaint.setAlpha((int) (speedRatio * 0.3 * 255));
        int coverSize = DimenUtils.dp2px(160);
        for (AnimationWidget widget : mWidgets) {
            // Each widget waves at most once per run, the first time the ring's radius reaches its
            // distance.
            if (widget.hasWaved) {
                continue;
            }
            if (mRadius < widget.distance) {
                continue;
            }
            widget.hasWaved = true;
            // The shrink depends on pivot mass over the cube root of widget mass. For example,
            // pivot mass 4 and widget mass 8 give a=2, b=2 and c=0.8.
            double a = Math.pow(widget.mass, 1.0 / 3);
            double b = mPivotWidget.mass / a;
            double c = 1 - b * 0.1;

            int mainSize = Math.max(widget.width, widget.height);
            if (mPivotWidget == widget) {
                // The pivot instead shrinks so its larger side loses coverSize. For example, a 600
                // px side with a coverSize of 400 px gives c = 1/3.
                c = ((mainSize - coverSize) / (double) mainSize);
            }

            // This moves the scale toward 1 by speedRatio. With c=0.8 and a ratio of 0.5 the scale
            // becomes 0.9, and a ratio of 0 means no shrink.
            c = (c - 1) * speedRatio + 1;

            View view = widget.view;
            IStateStyle state = Folme.useAt(view).state();
            state.setup("first")
                    .add(ViewProperty.SCALE_X, (float) c)
                    .add(ViewProperty.SCALE_Y, (float) c)
                    .setEase(EaseManager.getStyle(-2, 0.9f, (float) (0.1 + 0.2 / widget.mass)))
                    .to("first");
            // After 500 ms × min(1, 0.2/a) the view scales back to 1, so mass 1 waits 100 ms and
            // mass 8 waits 50 ms. Widgets farther away get a longer return ease through
            // distance*0.0002.
            mHandler.postDelayed(() -> {
                IStateStyle nextState = Folme.useAt(view).state();
                nextState.setup("second")
                        .add(ViewProperty.SCALE_X, 1)
                        .add(ViewProperty.SCALE_Y, 1)
                        .setEase(EaseManager.getStyle(-2, 0.7f, (float) (0.4 + widget.distance * 0.0002)))
                        .to("second");
            }, (long) (0.5 * 1000 * Math.min(1, 0.2 / a)));
        }
    }

    /**
     * Each radius change invalidates the container, which repaints the ring through draw(). This
     * needs mContainer, which is set only between startPrepare and onAnimationEnd.
     */
    public void setRadius(double radius) {
        mRadius = radius;
        mContainer.invalidate();
    }

    /**
     * The ring is drawn only while a run is active.
     */
    public void draw(Canvas canvas) {
        AnimationWidget widget = mPivotWidget;
        if (widget == null || !mStarted) {
            return;
        }
        int saveCount = canvas.save();
        canvas.drawCircle(widget.centerX, widget.centerY, (float) mRadius, mPaint);
        canvas.restoreToCount(saveCount);
    }

    /**
     * The draw callback is removed from the container before mContainer is nulled, and Folme.clean
     * stops the radius animation.
     */
    private void onAnimationEnd() {
        mStarted = false;
        mPivotWidget = null;
        mWidgets = null;
        mContainer.setOnDrawCallback(null);
        mContainer = null;
        Folme.clean(this);
    }

    /**
     * Holds a snapshot of child geometry taken at start. Positions are not refreshed while views
     * scale.
     */
    public static class AnimationWidget {
        public int mass;
        public View view;
        public float x;
        public float y;
        public float distance;
        public boolean hasWaved;
        public int width;
        public int height;
        public float centerX;
        public float centerY;

        public AnimationWidget(View view) {
            this.view = view;
            x = view.getX();
            y = view.getY();
            width = view.getWidth();
            height = view.getHeight();
            // The shift halves the size as an integer, so a width of 101 adds 50.
            centerX = x + (width >> 1);
            centerY = y + (height >> 1);
        }
    }

    public interface OnDrawCallback {
        void onDraw(Canvas canvas);
    }
}
