/*
 * Shows the small-window drop target during an upward app drag and moves it between show, drag and
 * hold looks from the finger position alone, without the base class's bound rectangles.
 * updateState is the entry point: on the first call after initTopWindowCrop it runs
 * enterShowState, then picks hold before drag before show from screen-fraction thresholds. Each
 * enter method changes the alpha of the window, background and two texts, and the translation of
 * the content group, and returns the base class's DEFAULT, ENTER_HOLD_STATE or EXIT_HOLD_STATE
 * codes. Views are looked up in onFinishInflate, and updateConfiguration, called there,
 * dereferences them, so it must not run before inflation.
 */
package com.miui.home.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.launcher.utils.MiuiWindowManagerUtils;

public class RecentsSmallWindowCrop extends RecentsTopWindowCrop {

    /**
     * Window height in pixels, loaded by updateConfiguration and read by getLayoutParams.
     */
    private int mHeight;
    private View mRootView;
    private View mSmallwindowBackground;
    private ViewGroup mSmallwindowContent;
    /**
     * Content offsets used in the show state; they are also the full distance that scales the
     * translation animation time in setViewTranslation.
     */
    private int mSmallwindowContentTransX;
    private int mSmallwindowContentTransY;
    private TextView mSmallwindowDragText;
    private TextView mSmallwindowHoldText;
    private View mSmallwindowIcon;
    /**
     * Window width in pixels, loaded by updateConfiguration and read by getLayoutParams.
     */
    private int mWidth;

    public RecentsSmallWindowCrop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentsSmallWindowCrop(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The two shorter constructors pass 0 style arguments down to this one.
     */
    public RecentsSmallWindowCrop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view lookups must come before updateConfiguration, which sets backgrounds, texts and
        // padding on these views.
        mSmallwindowBackground = findViewById(R.id.recents_smallwindow_background);
        mSmallwindowIcon = findViewById(R.id.smallwindow_icon);
        mSmallwindowHoldText = (TextView) findViewById(R.id.recents_smallwindow_hold_text);
        mSmallwindowDragText = (TextView) findViewById(R.id.recents_smallwindow_drag_text);
        mSmallwindowContent = (ViewGroup) findViewById(R.id.smallwindow_content);
        mRootView = findViewById(R.id.root_view);
        updateConfiguration();
    }

    /**
     * Sizes the window from mWidth and mHeight, so updateConfiguration must have run first; the
     * window is pinned to the top-right corner instead of the base class's top centre.
     */
    @Override // com.miui.home.recents.views.RecentsTopWindowCrop
    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(this.mWidth, this.mHeight, 2038, 67109432, 1);
        MiuiWindowManagerUtils.addExtraFlag(lp, 268435456);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.layoutInDisplayCutoutMode = 1;
        lp.setTitle("home_smallwindow_crop");
        return lp;
    }

    /**
     * Cancels running fades and sets mIsFirstAnim so the next show fades in again; mLastCropStatus
     * is left as is and only returns to UNDEFINED in initTopWindowCrop.
     */
    @Override // com.miui.home.recents.views.RecentsTopWindowCrop
    public void resetTopWindowCrop() {
        Log.d(this.TAG, "resetSmallWindowCrop");
        this.mIsInit = false;
        this.mIsFirstAnim = true;
        this.mOpenContent = 0;
        this.mSmallwindowBackground.animate().cancel();
        this.mSmallwindowDragText.animate().cancel();
        this.mSmallwindowHoldText.animate().cancel();
        animate().cancel();
    }

    /**
     * Every alpha is set to 0 here so that the first enterShowState fades the window in from
     * invisible.
     */
    @Override // com.miui.home.recents.views.RecentsTopWindowCrop
    public void initTopWindowCrop(boolean isLandscape, int screenWidth, int screenHeight, boolean isSupportSplitScreenWideMode, boolean isSupportMiniFreeform) {
        Log.d(this.TAG, "initSmallWindowCrop");
        this.mIsInit = true;
        this.mIsFirstAnim = true;
        this.mLastCropStatus = TOP_WINDOW_CROP_STATUS_UNDEFINED;
        this.mOpenContent = 0;
        this.mIsLandscape = isLandscape;
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
        setAlpha(0.0f);
        this.mSmallwindowBackground.setAlpha(0.0f);
        this.mSmallwindowDragText.setAlpha(0.0f);
        this.mSmallwindowHoldText.setAlpha(0.0f);
    }

    @Override // com.miui.home.recents.views.RecentsTopWindowCrop
    public int updateState(float x, float y, float velocity) {
        // UNDEFINED marks the first update after init, so the window is faded in before any other
        // state is chosen.
        if (this.mLastCropStatus == TOP_WINDOW_CROP_STATUS_UNDEFINED) {
            enterShowState();
        }
        // Hold is tested before drag, and its portrait and landscape areas lie inside the drag
        // areas, so a point in both ends in hold.
        if (isToHoldState(x, y, velocity)) {
            return enterHoldState(x, y);
        }
        if (isToDragState(x, y, velocity)) {
            return enterDragState(x, y);
        }
        return enterShowState();
    }

    /**
     * Portrait example: screen height 2400, y = 800 gives 0.333, below 0.392, so drag; y = 1000
     * gives 0.417, so show. Landscape also needs x past 0.615 of the width, the right side of the
     * screen.
     */
    private boolean isToDragState(float x, float y, float velocity) {
        if (!this.mIsLandscape) {
            return y / ((float) this.mScreenHeight) < 0.392;
        }
        if (y / ((float) this.mScreenHeight) < 0.556 && x / ((float) this.mScreenWidth) > 0.615) {
            return true;
        }
        return false;
    }

    /**
     * Needs a small area and a slow finger: portrait y below 0.255 of the height and velocity
     * under twice the display density. With height 2400 and density 3, y = 500 (0.208) at velocity
     * 4 holds, while velocity 7 does not.
     */
    private boolean isToHoldState(float x, float y, float velocity) {
        if (!this.mIsLandscape) {
            return y / ((float) this.mScreenHeight) < 0.255 && velocity < getResources().getDisplayMetrics().density * 2.0f;
        }
        if (y / ((float) this.mScreenHeight) < 0.363 && x / ((float) this.mScreenWidth) > 0.766 && velocity < getResources().getDisplayMetrics().density * 2.0f) {
            return true;
        }
        return false;
    }

    public int enterShowState() {
        // Returns early when already shown, so repeated moves inside the show area do no work.
        if (this.mLastCropStatus == TOP_WINDOW_CROP_STATUS_SHOW) {
            return DEFAULT;
        }
        Log.d(this.TAG, "enterShowState");
        // The first show snaps the content to its offset with no animation; later returns to show
        // animate it back.
        setViewTranslation(this.mSmallwindowContent, (float) this.mSmallwindowContentTransX, (float) this.mSmallwindowContentTransY, !this.mIsFirstAnim);
        if (this.mIsFirstAnim) {
            animate().alpha(1.0f).setDuration(200).start();
            this.mIsFirstAnim = false;
        }
        setViewAlpha(this, 0.8f);
        setViewAlpha(this.mSmallwindowBackground, 0.0f);
        setViewAlpha(this.mSmallwindowDragText, 0.0f);
        setViewAlpha(this.mSmallwindowHoldText, 0.0f);
        // Read before mLastCropStatus is overwritten, so the caller learns that hold has been
        // left.
        boolean needAdaptState = this.mLastCropStatus == TOP_WINDOW_CROP_STATUS_HOLD;
        this.mLastCropStatus = TOP_WINDOW_CROP_STATUS_SHOW;
        this.mOpenContent = 0;
        return needAdaptState ? EXIT_HOLD_STATE : DEFAULT;
    }

    public int enterDragState(float x, float y) {
        if (this.mLastCropStatus == TOP_WINDOW_CROP_STATUS_DRAG) {
            return DEFAULT;
        }
        Log.d(this.TAG, "enterDragState");
        setViewAlpha(this, 0.8f);
        setViewAlpha(this.mSmallwindowBackground, 0.54f);
        // The drag text fades in with a 300 ms delay.
        setViewAlpha(this.mSmallwindowDragText, 1.0f, 300);
        setViewAlpha(this.mSmallwindowHoldText, 0.0f);
        setViewTranslation(this.mSmallwindowContent, 0.0f, 0.0f, true);
        boolean needAdaptState = this.mLastCropStatus == TOP_WINDOW_CROP_STATUS_HOLD;
        this.mLastCropStatus = TOP_WINDOW_CROP_STATUS_DRAG;
        this.mOpenContent = 0;
        return needAdaptState ? EXIT_HOLD_STATE : DEFAULT;
    }

    /**
     * Returns ENTER_HOLD_STATE only on the change into hold; staying in hold returns DEFAULT.
     */
    public int enterHoldState(float x, float y) {
        if (this.mLastCropStatus == TOP_WINDOW_CROP_STATUS_HOLD) {
            return DEFAULT;
        }
        Log.d(this.TAG, "enterHoldState");
        setViewAlpha(this, 1.0f);
        setViewAlpha(this.mSmallwindowBackground, 1.0f);
        setViewAlpha(this.mSmallwindowDragText, 0.0f);
        setViewAlpha(this.mSmallwindowHoldText, 1.0f);
        setViewTranslation(this.mSmallwindowContent, 0.0f, 0.0f, true);
        this.mLastCropStatus = TOP_WINDOW_CROP_STATUS_HOLD;
        // mOpenContent is 1 only in hold, which getOpenContent and isInHoldState report.
        this.mOpenContent = 1;
        return ENTER_HOLD_STATE;
    }

    /**
     * When animating, the time scales with the distance travelled over the full content offset,
     * capped at 250 ms: with an offset of 100 px, moving 50 px takes 125 ms. A view already at the
     * target has its animation cancelled and is set directly.
     */
    private void setViewTranslation(View view, float transX, float transY, boolean isAnim) {
        if (isAnim) {
            if (view.getTranslationX() == transX && view.getTranslationY() == transY) {
                view.animate().cancel();
                view.setTranslationX(transX);
                view.setTranslationY(transY);
                return;
            }
            view.animate().translationX(transX).translationY(transY).setDuration(Math.max(0L, Math.min(250L, Math.max((long) Math.abs(((transX - view.getTranslationX()) / ((float) this.mSmallwindowContentTransX)) * 250.0f), (long) Math.abs(((transY - view.getTranslationY()) / ((float) this.mSmallwindowContentTransY)) * 250.0f))))).setInterpolator(this.mDecelerateInterpolator).start();
            return;
        }
        view.animate().cancel();
        view.setTranslationX(transX);
        view.setTranslationY(transY);
    }

    @Override // com.miui.home.recents.views.RecentsTopWindowCrop
    public void exitTopWindowCrop(Runnable completeRunnable) {
        this.mIsInit = false;
        if (!DeviceLevelUtils.isUseSimpleAnim()) {
            animate().alpha(0.0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animation) {
                    Runnable runnable = completeRunnable;
                    if (runnable != null) {
                        runnable.run();
                    }
                    RecentsSmallWindowCrop.this.animate().setListener(null);
                }
            }).start();
            return;
        }
        animate().cancel();
        setAlpha(0.0f);
        if (completeRunnable != null) {
            completeRunnable.run();
        }
    }

    @Override // com.miui.home.recents.views.RecentsTopWindowCrop
    public void startTopWindow(RectF rectF, ActivityManager.RunningTaskInfo runningTaskInfo) {
        // The drop starts a small freeform window through the base class's startSmallWindow.
        startSmallWindow(rectF, runningTaskInfo);
    }

    @Override // com.miui.home.recents.views.RecentsTopWindowCrop
    public void updateConfiguration() {
        int textSize = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_content_text_size);
        this.mSmallwindowBackground.setBackground(getResources().getDrawable(R.drawable.recents_smallwindow_background));
        this.mSmallwindowIcon.setBackground(getResources().getDrawable(R.drawable.smallwindow_icon));
        this.mSmallwindowHoldText.setTextColor(getResources().getColor(R.color.smallwindow_text_color));
        this.mSmallwindowHoldText.setText(getResources().getString(R.string.recents_smallwindow_text));
        this.mSmallwindowHoldText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.mSmallwindowDragText.setTextColor(getResources().getColor(R.color.smallwindow_text_color));
        this.mSmallwindowDragText.setText(getResources().getString(R.string.recents_smallwindow_drag_text));
        this.mSmallwindowDragText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.mWidth = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_width);
        this.mHeight = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_height);
        int vPadding = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_height_padding_vertical);
        int hPadding = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_height_padding_horizontal);
        this.mRootView.setPadding(hPadding, vPadding, hPadding, vPadding);
        // The cast assumes the content group sits in a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.mSmallwindowContent.getLayoutParams();
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_content_margin_top);
        this.mSmallwindowContent.setLayoutParams(lp);
        this.mSmallwindowContentTransX = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_content_trans_x);
        this.mSmallwindowContentTransY = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_content_trans_y);
    }
}
