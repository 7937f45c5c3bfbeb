/*
 * Drop target in the recents top window that sends a dragged task to WorldCirculate. onShow resets
 * the icon, hold text and content views and records a 100px target square at this view's screen
 * center. When the drag is released here, onDrop flies the task's rect into that square with a
 * RectFSpringAnim and feeds every frame to mUpdateWindowPosition. When the animation ends or is
 * cancelled, the finish callback gets true and a runnable that calls
 * WorldCirculate.startWorldCirculate for the task. The radius, fullscreen-progress, finish and
 * position hooks are set through chained setters. Hover is possible only after initDropTarget has
 * enabled support.
 */
package com.miui.home.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.android.systemui.shared.recents.utilities.WorldCirculate;
import com.miui.home.R;
import com.miui.home.recents.anim.IValueCallBack;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.TraceUtils;
import com.miui.home.recents.util.WindowAnimParams;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

public class RecentsTopWindowDropTargetWorldCirculate extends RecentsTopWindowCrop {

    private View mWorldcirculateIcon;
    private ViewGroup mWorldcirculateContent;
    private TextView mWorldcirculateHoldText;

    /**
     * Target square for the drop animation; all zero until onShow first measures this view.
     */
    private RectF mAppToWorldCirculateRectF;

    /**
     * Content background colour while dragging; WORLD_BG_IS_CHOSEN_COLOR replaces it on hover.
     */
    private final int ITEM_BG_INITIAL_COLOR = Color.parseColor("#26B2B2B2");
    private final int WORLD_BG_IS_CHOSEN_COLOR = Color.parseColor("#808288C0");

    /**
     * Icon offset loaded in updateDropTargetConfiguration; onHover moves the icon to it, and
     * setViewTranslation always passes it to the animated variant.
     */
    private int mWorldCirculateContentTransY;

    /**
     * Optional hooks; each reader falls back when one is null (radius 0, progress 1, finish and
     * position updates skipped).
     */
    private Supplier<Float> mCurTaskRadius;
    private Supplier<Float> mCurTaskFullscreenProgress;
    private BiConsumer<Boolean, Runnable> mFinish;
    private UpdateWindowPosition mUpdateWindowPosition;

    /**
     * Set only by initDropTarget; when false, isToHoverState is always false and the content is
     * drawn at 0.3 alpha.
     */
    protected boolean mIsSupportWorldcirculate = false;

    public RecentsTopWindowDropTargetWorldCirculate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentsTopWindowDropTargetWorldCirculate(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecentsTopWindowDropTargetWorldCirculate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        mWorldcirculateIcon = findViewById(R.id.recents_worldcirculate_icon);
        mWorldcirculateHoldText = (TextView) findViewById(R.id.recents_worldcirculate_hold_text);
        mWorldcirculateContent = (ViewGroup) findViewById(R.id.worldcirculate_content);
        // Allocated once here and later changed in place, so getAppToWorldCirculateRectF returns
        // this same object each time.
        mAppToWorldCirculateRectF = new RectF(0, 0, 0, 0);

        super.onFinishInflate();
    }

    @Override
    public void onShow(boolean isAnim) {
        Log.d(TAG, "onShow");
        initViewDisplayInDrag(isAnim);
        // The screen location is read on every show, so the target follows any move of this view
        // between drags.
        updateAppToWorldCirculateRectF();
    }

    @Override
    public void onNear(float nearDistance, float sensitivity) {
    }

    @Override
    public void onHover(float hoverDistanceScale, float cropScale) {
        Log.d(TAG, "onHover");
        // Restores the drag baseline without animation, then shows the hold text, animates the
        // icon to its offset and applies the chosen colour.
        initViewDisplayInDrag(false);
        setViewAlpha(mWorldcirculateHoldText, 1);
        setViewTranslation(mWorldcirculateIcon, mWorldCirculateContentTransY, true);
        setViewBgColor(mWorldcirculateContent, WORLD_BG_IS_CHOSEN_COLOR);
    }

    @Override
    public void onDrop(RectF taskRectF, ActivityManager.RunningTaskInfo targetTaskInfo) {
        startAppToWorldCirculate(taskRectF, targetTaskInfo);
    }

    private void startAppToWorldCirculate(RectF taskRectF, ActivityManager.RunningTaskInfo targetTaskInfo) {
        // The end rect is whatever the last onShow stored; with no onShow yet it is an empty rect
        // at the origin.
        RectF endRectF = getAppToWorldCirculateRectF();
        if (endRectF != null){
            float radius = getCurTaskRadius();
            // The same radius is used for start and end, so the corners keep the task's current
            // radius for the whole flight.
            RectFSpringAnim appToWorldCirculateAnim = new RectFSpringAnim(new WindowAnimParams(taskRectF, endRectF, radius, radius, 1.0f, 1.0f));
            appToWorldCirculateAnim.addOnUpdateListener(new RectFSpringAnim.OnUpdateListener() {
                @Override
                public void onUpdate(RectF rect, float progress, CornerRadii radii, float alpha, IValueCallBack callBack) {
                    // With no progress supplier the task counts as fully fullscreen (1.0).
                    float taskCurCornerProgress = mCurTaskFullscreenProgress == null ? 1.0f : mCurTaskFullscreenProgress.get();
                    // Interpolates from the task's current progress to 1 as the spring advances,
                    // e.g. current 0.4 at progress 0.5 gives 0.4 + 0.6 * 0.5 = 0.7.
                    float taskClipProgress = taskCurCornerProgress + (1 - taskCurCornerProgress) * progress;
                    if (mUpdateWindowPosition != null) {
                        mUpdateWindowPosition.updateTaskPosition(rect, taskClipProgress, radii.convertToAnimCornerRadii(), alpha);
                    }
                }
            });
            appToWorldCirculateAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    Log.d(TAG, "startAppToWorldCirculate = onAnimationCancel");
                    if (mFinish != null) {
                        mFinish.accept(true, new Runnable() {
                            @Override
                            public void run() {
                                WorldCirculate.startWorldCirculate(getContext(), targetTaskInfo);
                            }
                        });
                    }
                    // Closes the trace section that onAnimationStart opened.
                    TraceUtils.endSection();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mFinish != null) {
                        mFinish.accept(true, new Runnable() {
                            @Override
                            public void run() {
                                WorldCirculate.startWorldCirculate(getContext(), targetTaskInfo);
                            }
                        });
                    }
                    TraceUtils.endSection();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    TraceUtils.beginSection("MHWAnimation#  appToWorldCirculateAim  # startAppToWorldCirculate:RecentsTopWindowDropTargetWorldCirculate");
                }
            });
            // The spring runs on the gesture thread, so the listeners above are invoked there.
            appToWorldCirculateAnim.startInGestureThread();
        }
    }

    @Override
    public WindowManager.LayoutParams getLayoutParamForWindow() {
        WindowManager.LayoutParams layoutParams = super.getLayoutParamForWindow();

        // Moves the window down by the world circulate vertical padding; the other layout params
        // come from the base class.
        layoutParams.y = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_height_padding_vertical);
        return layoutParams;
    }

    @Override
    public void updateTopWindowConfiguration() {
        super.updateTopWindowConfiguration();
        // Width and height are set after the base update, so they replace any size it computed.
        mWidth = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_width);
        mHeight = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_height);
    }

    @Override
    public void updateDropTargetConfiguration() {
        mWorldcirculateIcon.setBackground(getResources().getDrawable(R.drawable.worldcirculate_icon));
        mWorldcirculateHoldText.setTextColor(getResources().getColor(R.color.smallwindow_text_color));
        mWorldcirculateHoldText.setText(getResources().getString(R.string.recents_worldcirculate_text));
        mWorldCirculateContentTransY = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_content_trans_y);
    }

    @Override
    public void resetDropTarget() {
        // Only the hold text runs a view animator here, so it is the only one cancelled.
        mWorldcirculateHoldText.animate().cancel();
    }

    @Override
    public void initDropTarget(boolean isSupportMiniSmallWindow, boolean isSupportWorldcirculate) {
        mIsSupportWorldcirculate = isSupportWorldcirculate;
        // The hold text stays hidden until onHover shows it.
        mWorldcirculateHoldText.setAlpha(0.0f);
        // The hover band is the top 25.5% of the screen in portrait and 36.3% in landscape.
        if (!mIsLandscape) {
            mHoverBound.set(0, 0, mScreenWidth, mScreenHeight * 0.255f);
        } else {
            mHoverBound.set(0, 0, mScreenWidth, mScreenHeight * 0.363f);
        }
    }

    @Override
    public boolean isToHoverState(float x, float y, float velocity) {
        if(!mIsSupportWorldcirculate){
            return false;
        }
        return super.isToHoverState(x, y, velocity);
    }

    // The drop animation shrinks the task into a 100px square centered on this view.
    private void updateAppToWorldCirculateRectF() {
        int[] rectFLocation = new int[2];
        getLocationOnScreen(rectFLocation);
        // Center of this view on screen, e.g. location (100, 40) and size 300x200 give (250, 140)
        // and a square from (200, 90) to (300, 190).
        float x = rectFLocation[0] + getWidth() / 2f;
        float y = rectFLocation[1] + getHeight() / 2f;
        mAppToWorldCirculateRectF.set(x - 50, y - 50, x + 50, y + 50);
    }

    private void initViewDisplayInDrag(boolean isAnim) {
        // Content is dimmed to 0.3 when WorldCirculate is not supported, as a disabled look.
        setViewAlpha(mWorldcirculateContent, mIsSupportWorldcirculate ? 1 : 0.3f);
        setViewBgColor(mWorldcirculateContent, ITEM_BG_INITIAL_COLOR);
        // The icon returns to zero offset, animated only when isAnim is false.
        setViewTranslation(mWorldcirculateIcon, 0, !isAnim);
        setViewAlpha(mWorldcirculateHoldText, 0);
    }

    private void setViewBgColor(View view, int startColor) {
        // The background must be a GradientDrawable, or the cast throws ClassCastException.
        Drawable backgroundDrawable = view.getBackground();
        ((GradientDrawable) backgroundDrawable).setColor(startColor);
    }

    private void setViewTranslation(View view, float endTransY, boolean isAnim){
        if (isAnim) {
            setViewTranslationWithAnim(view, 0, endTransY, 0, mWorldCirculateContentTransY, mDecelerateInterpolator);
        } else {
            setViewTranslationNoAnim(view, 0, endTransY);
        }
    }

    public RectF getAppToWorldCirculateRectF() {
        return mAppToWorldCirculateRectF;
    }

    public RecentsTopWindowDropTargetWorldCirculate setCurTaskRadius(Supplier<Float> supplier) {
        mCurTaskRadius = supplier;
        return this;
    }

    /**
     * Returns 0 when no supplier is set, which gives the animation square corners.
     */
    public float getCurTaskRadius() {
        if (mCurTaskRadius != null) {
            return mCurTaskRadius.get();
        }
        return 0;
    }

    public RecentsTopWindowDropTargetWorldCirculate setCurTaskFullscreenProgress(Supplier<Float> fullscreenProgress) {
        mCurTaskFullscreenProgress = fullscreenProgress;
        return this;
    }

    public RecentsTopWindowDropTargetWorldCirculate setFinish(BiConsumer<Boolean, Runnable> callback) {
        this.mFinish = callback;
        return this;
    }

    public BiConsumer<Boolean, Runnable> getFinish() {
        return mFinish;
    }

    public RecentsTopWindowDropTargetWorldCirculate setUpdateWindowPosition(UpdateWindowPosition updateWindowPosition) {
        this.mUpdateWindowPosition = updateWindowPosition;
        return this;
    }

    public interface UpdateWindowPosition {
        /**
         * Called once per animation frame; the returned RectF is not used here.
         */
        RectF updateTaskPosition(RectF rect, float adjustTaskProgress, float[] cornerRadius, float fromCorner);
    }
}
