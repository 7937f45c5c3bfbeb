package com.miui.home.recents.views;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.util.SmallWindowConfig;
import com.miui.launcher.utils.ReflectUtils;

public abstract class RecentsTopWindowCrop extends LinearLayout {
    protected static int TOP_WINDOW_CROP_STATUS_DRAG = 2;
    protected static int TOP_WINDOW_CROP_STATUS_HOLD = 3;
    protected static int TOP_WINDOW_CROP_STATUS_SHOW = 1;
    protected static int TOP_WINDOW_CROP_STATUS_UNDEFINED = -1;
    /**
     * Read once when the class loads and shared by all instances.
     */
    protected static boolean sIsSupportStartSmallWithPosition = RecentsAndFSGestureUtils.isSupportStartSmallWithPosition();
    public static int DEFAULT = 0;
    public static int ENTER_HOLD_STATE = 1;
    public static int EXIT_HOLD_STATE = 2;
    protected final String TAG = "RecentsTopWindowCrop_" + getClass().getSimpleName();
    protected Interpolator mDecelerateInterpolator = new DecelerateInterpolator(1.5f);
    protected boolean mIsFirstAnim;
    protected boolean mIsInit;
    protected boolean mIsLandscape;
    protected boolean mIsSupportMiniSmallWindow;
    protected boolean mIsSupportWorldcirculate;
    protected int mLastCropStatus;
    protected int mOpenContent;
    protected int mScreenHeight;
    protected int mScreenWidth;

    public abstract void exitTopWindowCrop(Runnable completeRunnable);

    @Override
    public abstract WindowManager.LayoutParams getLayoutParams();

    public abstract void initTopWindowCrop(boolean isLandscape, int screenWidth, int screenHeight, boolean isSupportSplitScreenWideMode, boolean isSupportMiniFreeform);

    public abstract void resetTopWindowCrop();

    public abstract void startTopWindow(RectF rectF, ActivityManager.RunningTaskInfo runningTaskInfo);

    public abstract void updateConfiguration();

    public abstract int updateState(float x, float y, float velocity);

    public RecentsTopWindowCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mLastCropStatus = TOP_WINDOW_CROP_STATUS_UNDEFINED;
        this.mOpenContent = 0;
        this.mIsInit = false;
        this.mIsSupportMiniSmallWindow = false;
        this.mIsSupportWorldcirculate = false;
        this.mIsFirstAnim = true;
    }

    public RecentsTopWindowCrop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mLastCropStatus = TOP_WINDOW_CROP_STATUS_UNDEFINED;
        this.mOpenContent = 0;
        this.mIsInit = false;
        this.mIsSupportMiniSmallWindow = false;
        this.mIsSupportWorldcirculate = false;
        this.mIsFirstAnim = true;
        Utilities.closeForceDarkAllowed(this);
    }

    public void setViewAlpha(View view, float alpha) {
        setViewAlpha(view, alpha, 0);
    }

    public void setViewAlpha(View view, float alpha, long delay) {
        // Equal alpha: cancel any running fade so it cannot move the view off the requested value.
        if (view.getAlpha() == alpha) {
            view.animate().cancel();
            view.setAlpha(alpha);
        } else {
            // Fade duration is proportional to the alpha change: going from 0 to 0.54 takes 135
            // ms.
            view.animate().alpha(alpha).setDuration((long) (((float) 250) * Math.abs(alpha - view.getAlpha()))).setStartDelay(delay).setInterpolator(this.mDecelerateInterpolator).start();
        }
    }

    public boolean isInHoldState() {
        // Hold counts only while initialised, in HOLD status and with content opened.
        return this.mIsInit && this.mLastCropStatus == TOP_WINDOW_CROP_STATUS_HOLD && this.mOpenContent != 0;
    }

    public RectF getAppToWorldCirculateRectF() {
        return null;
    }

    public boolean isInit() {
        return this.mIsInit;
    }

    public void startSmallWindow(RectF clipRect, ActivityManager.RunningTaskInfo taskInfo) {
        // A null clip rectangle starts nothing.
        if (clipRect != null) {
            // Position 0 means no side preference (unsupported or landscape); otherwise 2 when the
            // clip centre is on the right half, 1 on the left.
            int position = (!sIsSupportStartSmallWithPosition || this.mIsLandscape) ? 0 : clipRect.centerX() >= ((float) this.mScreenWidth) / 2.0f ? 2 : 1;
            if (SmallWindowConfig.hasShellFeature()) {
                startSmallWindowAtLeastUAndOnShellFeature(position, clipRect, taskInfo);
            } else {
                startSmallWindowBeforeUOrNotOnShellFeature(position, clipRect);
            }
        }
    }

    private void startSmallWindowAtLeastUAndOnShellFeature(int position, RectF clipRect, ActivityManager.RunningTaskInfo taskInfo) {
        try {
            ReflectUtils.callStaticMethod(Class.forName("android.util.MiuiMultiWindowUtils"),
                    Integer.TYPE, "startSmallFreeformForRecent", new Class[]{
                            Integer.TYPE,
                            Integer.TYPE,
                            Rect.class
                    },
                    Integer.valueOf(taskInfo.taskId),
                    Integer.valueOf(position == 0 ? 2 : position),
                    new Rect(
                            (int) clipRect.left,
                            (int) clipRect.top,
                            (int) clipRect.right,
                            (int) clipRect.bottom));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void startSmallWindowBeforeUOrNotOnShellFeature(int position, RectF clipRect) {
        // The three-argument call passes the chosen side; without one the two-argument form is
        // used.
        if (position != 0) {
            try {
                ReflectUtils.callStaticMethod(Class.forName("android.util.MiuiMultiWindowUtils"),
                        Integer.TYPE, "startSmallFreeform", new Class[]{
                                Context.class,
                                Rect.class,
                                Integer.TYPE
                        },
                        getContext(),
                        new Rect(
                                (int) clipRect.left,
                                (int) clipRect.top,
                                (int) clipRect.right,
                                (int) clipRect.bottom),
                        position);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                ReflectUtils.callStaticMethod(Class.forName("android.util.MiuiMultiWindowUtils"),
                        Integer.TYPE, "startSmallFreeform", new Class[]{
                                Context.class,
                                Rect.class
                        },
                        getContext(),
                        new Rect(
                                (int) clipRect.left,
                                (int) clipRect.top,
                                (int) clipRect.right,
                                (int) clipRect.bottom));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public int getOpenContent() {
        return this.mOpenContent;
    }
}
