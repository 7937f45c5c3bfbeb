/*
 * Shows a top-of-screen overlay in recents while a task card is dragged, with a world circulate
 * item on the left half and a small window item on the right half. updateState takes the drag
 * position and speed and switches between a show state and a hold state, highlighting the item
 * under the finger. The choice is stored in mOpenContent, which startTopWindow later reads to
 * launch either world circulate or a small window. The expected order is initTopWindowCrop, then
 * repeated updateState calls, then startTopWindow and exitTopWindowCrop. resetTopWindowCrop clears
 * the drag state, and onFinishInflate loads sizes and layout through updateConfiguration.
 */
package com.miui.home.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.android.systemui.shared.recents.utilities.WorldCirculate;
import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.util.SmallWindowConfig;
import com.miui.launcher.utils.MiuiWindowManagerUtils;

/**
 * Relies on inherited state fields (mLastCropStatus, mOpenContent, mIsFirstAnim, screen size and
 * support flags) that are not declared here.
 */
public class RecentsWorldCirculateAndSmallWindowCrop extends RecentsTopWindowCrop {
    private TextView mSmallwindowHoldText;
    private ViewGroup mSmallwindowContent;
    private TextView mWorldcirculateHoldText;
    private ViewGroup mWorldcirculateContent;
    private Space mSpace;
    // item 初始状态的颜色
    private final int ITEM_BG_INITIAL_COLOR = Color.parseColor("#26B2B2B2");
    // world 被选中时的颜色
    private final int WORLD_BG_IS_CHOSEN_COLOR = Color.parseColor("#808288C0");
    // small 被选中时的颜色
    private final int SMALL_BG_IS_CHOSEN_COLOR = Color.parseColor("#80B2B2B2");


    /**
     * Window size in pixels, read from resources in updateConfiguration and used by
     * getLayoutParams; both stay zero until updateConfiguration has run.
     */
    private int mWidth;
    private int mHeight;
    private View mSmallwindowIcon;
    private View mWorldcirculateIcon;
    /**
     * A 100x100 square centered on the world circulate item, in the parent's coordinates; it is
     * rebuilt each time the show state is entered.
     */
    private RectF mAppToWorldCirculateRectF;


    /**
     * Vertical offset a chosen item's icon slides to; setViewTranslation also uses it as the
     * distance that takes a full 250 ms.
     */
    private int mSmallwindowContentTransY;
    /**
     * Holds only the background last touched by setViewBgColor.
     */
    private GradientDrawable mItemBg;

    public RecentsWorldCirculateAndSmallWindowCrop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentsWorldCirculateAndSmallWindowCrop(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecentsWorldCirculateAndSmallWindowCrop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups must come before updateConfiguration, which dereferences every one of
        // these views.
        mSmallwindowIcon = findViewById(R.id.smallwindow_icon);
        mSmallwindowHoldText = findViewById(R.id.recents_smallwindow_hold_text);
        mSmallwindowContent = findViewById(R.id.smallwindow_content);
        mWorldcirculateIcon = findViewById(R.id.recents_worldcirculate_icon);
        mWorldcirculateHoldText = findViewById(R.id.recents_worldcirculate_hold_text);
        mWorldcirculateContent = findViewById(R.id.worldcirculate_content);
        mSpace = findViewById(R.id.space);
        // Allocated once; updateAppToWorldCirculateRectF changes it in place.
        mAppToWorldCirculateRectF = new RectF(0F, 0F, 0F, 0F);
        updateConfiguration();
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        // The window is neither focusable nor touchable, so the drag gesture keeps reaching the
        // window underneath; its size comes from mWidth and mHeight.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(mWidth, mHeight,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                1);
        MiuiWindowManagerUtils.addExtraFlag(params, 268435456);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.layoutInDisplayCutoutMode = 1;
        params.setTitle("home_worldCirculate_and_smallWindow_crop");
        return params;
    }

    @Override
    public void resetTopWindowCrop() {
        Log.d(TAG, "resetSmallWindowCrop");
        // Clearing mIsFirstAnim's opposite (setting it true) lets the next session fade in again;
        // pending fades and icon moves are cancelled so they cannot finish after the reset.
        mIsInit = false;
        mIsFirstAnim = true;
        mOpenContent = 0;
        mSmallwindowHoldText.animate().cancel();
        mWorldcirculateHoldText.animate().cancel();
        animate().cancel();
    }

    @Override
    public void initTopWindowCrop(boolean isLandscape, int screenWidth, int screenHeight, boolean isSupportMiniFreeform, boolean isSupportWorldcirculate) {
        Log.d(TAG, "initSmallWindowCrop");
        mIsInit = true;
        mIsFirstAnim = true;
        // UNDEFINED makes the first updateState call run enterShowState, which performs the
        // one-time fade-in.
        mLastCropStatus = TOP_WINDOW_CROP_STATUS_UNDEFINED;
        mOpenContent = 0;
        this.mIsLandscape = isLandscape;
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;

        // The small window item counts as supported only when both the global config and the
        // caller allow it.
        mIsSupportMiniSmallWindow = SmallWindowConfig.isSupportSmallWindow() && isSupportMiniFreeform;
        mIsSupportWorldcirculate = isSupportWorldcirculate;

        // Starts fully transparent; the first enterShowState fades the whole view to 1 over 200
        // ms.
        setAlpha(0);
        mSmallwindowHoldText.setAlpha(0);
        mWorldcirculateHoldText.setAlpha(0);
    }

    @Override
    public int updateState(float x, float y, float speed) {
        // After init, enterShowState runs once even if this same call then goes on to the hold
        // state.
        if (mLastCropStatus == TOP_WINDOW_CROP_STATUS_UNDEFINED) {
            enterShowState();
        }
        if (isToHoldState(x, y, speed)) {
            return enterHoldState(x, y);
        } else {
            return enterShowState();
        }
    }

    /**
     * Hold needs both a slow finger and a position near the top: y below 25.5% of screen height in
     * portrait or 36.3% in landscape, and speed under 2 × density. Example: portrait, height 2400,
     * density 3: y=600 gives 0.25, so it holds when speed < 6; y=612 gives exactly 0.255, which is
     * not below the limit, so it shows.
     */
    private boolean isToHoldState(float x, float y, float speed) {
        if (!mIsLandscape) {
            return (y / mScreenHeight) < 0.255
                    && (speed < getResources().getDisplayMetrics().density * (2));
        }
        return (y / mScreenHeight) < 0.363
                && (speed < getResources().getDisplayMetrics().density * (2));
    }

    /**
     * Does nothing while already in show; returns EXIT_HOLD_STATE only on a hold-to-show change.
     */
    public int enterShowState() {
        if (mLastCropStatus != TOP_WINDOW_CROP_STATUS_SHOW) {
            Log.d(TAG, "enterShowState");
            // Captured first because initViewDisplayInDrag resets mLastCropStatus to UNDEFINED.
            boolean exitHold = mLastCropStatus == TOP_WINDOW_CROP_STATUS_HOLD;

            // Cleared before initViewDisplayInDrag, so the icon resets inside it take the animated
            // path.
            if (mIsFirstAnim) {
                animate().alpha(1F).setDuration(200).start();
                mIsFirstAnim = false;
            }

            setViewAlpha(this, 1F);
            initViewDisplayInDrag();

            mLastCropStatus = TOP_WINDOW_CROP_STATUS_SHOW;
            mOpenContent = 0;
            // Recomputed from the world item's current bounds on every entry into the show state.
            updateAppToWorldCirculateRectF();
            return exitHold ? EXIT_HOLD_STATE : DEFAULT;
        }
        return DEFAULT;
    }

    /**
     * True when the finger is over the half that is not currently chosen. Example: world held
     * (mOpenContent 2), finger at 0.6 × width with small supported gives true, so the highlight
     * switches. Small held (1) with the finger still on the right gives false.
     */
    private boolean isUpdateViewDisplayOnDrag(float x, float y) {
        return (mIsSupportWorldcirculate && x / mScreenWidth < 0.5F && mOpenContent != 2)
                || (mIsSupportMiniSmallWindow && x / mScreenWidth >= 0.5F && mOpenContent == 2);
    }

    public int enterHoldState(float x, float y) {
        // 防止多次滑入 small 或者 world
        if (mLastCropStatus == TOP_WINDOW_CROP_STATUS_HOLD && !isUpdateViewDisplayOnDrag(x, y)) {
            return DEFAULT;
        }
        Log.d(TAG, "enterHoldState  start");
        // Clears the previous highlight and sets the status to UNDEFINED. If the half under the
        // finger is unsupported, the method returns DEFAULT with the status left UNDEFINED, so the
        // next updateState runs enterShowState again.
        initViewDisplayInDrag();

        // The split is at half the screen width, not the item bounds. Example: width 1080, x=540
        // gives 0.5, which is not below the split, so the small item is chosen.
        if (x / mScreenWidth < 0.5F) {
            // world item
            if (mIsSupportWorldcirculate) {
                setViewAlpha(mWorldcirculateHoldText, 1F);
                setViewTranslation(mWorldcirculateIcon, 0, mSmallwindowContentTransY, true);
                setViewBgColor(mWorldcirculateContent, WORLD_BG_IS_CHOSEN_COLOR);
                // 2 marks world circulate and 1 marks small window; startTopWindow reads this
                // value.
                mOpenContent = 2;
                mLastCropStatus = TOP_WINDOW_CROP_STATUS_HOLD;
                Log.d(TAG, "enterHoldState  end");
                return ENTER_HOLD_STATE;
            }
        } else {
            // small item
            if (mIsSupportMiniSmallWindow) {
                setViewAlpha(mSmallwindowHoldText, 1F);
                setViewTranslation(mSmallwindowIcon, 0, mSmallwindowContentTransY, true);
                setViewBgColor(mSmallwindowContent, SMALL_BG_IS_CHOSEN_COLOR);
                mOpenContent = 1;
                mLastCropStatus = TOP_WINDOW_CROP_STATUS_HOLD;
                Log.d(TAG, "enterHoldState  end");
                return ENTER_HOLD_STATE;
            }
        }
        return DEFAULT;
    }

    /**
     * Unsupported items are dimmed to 0.3. The small item's alpha is touched only when the global
     * small window config supports it, and is otherwise left as it was.
     */
    private void initViewDisplayInDrag() {
        if (SmallWindowConfig.isSupportSmallWindow()) {
            if (!mIsSupportMiniSmallWindow) {
                setViewAlpha(mSmallwindowContent, 0.3F);
            } else {
                setViewAlpha(mSmallwindowContent, 1F);
            }
        }
        if (mIsSupportWorldcirculate) {
            setViewAlpha(mWorldcirculateContent, 1F);
        } else {
            setViewAlpha(mWorldcirculateContent, 0.3F);
        }
        setViewBgColor(mSmallwindowContent, ITEM_BG_INITIAL_COLOR);
        setViewBgColor(mWorldcirculateContent, ITEM_BG_INITIAL_COLOR);
        // Icons snap back on the first pass and animate back after that.
        setViewTranslation(mSmallwindowIcon, 0, 0, !mIsFirstAnim);
        setViewTranslation(mWorldcirculateIcon, 0, 0, !mIsFirstAnim);
        setViewAlpha(mSmallwindowHoldText, 0F);
        setViewAlpha(mWorldcirculateHoldText, 0F);
        mLastCropStatus = TOP_WINDOW_CROP_STATUS_UNDEFINED;
        mOpenContent = 0;
    }

    /**
     * Only the immediate path applies transX; the animated path moves Y only. Duration scales with
     * distance. Example: transY 60, current 30, target 0 gives |−30/60| × 250 = 125 ms. When the
     * view is already at the target, it cancels and snaps.
     */
    private void setViewTranslation(View view, float transX, float tranY, boolean isAnim) {
        if (isAnim) {
            if (view.getTranslationY() == tranY) {
                view.animate().cancel();
                view.setTranslationY(tranY);
            } else {
                long duration = Math.max(0L, ((long) Math.abs(((tranY - view.getTranslationY()) / mSmallwindowContentTransY) * 250F)));
                view.animate().translationY(tranY).setDuration(duration).setInterpolator(mDecelerateInterpolator).start();
            }
        } else {
            view.animate().cancel();
            view.setTranslationX(transX);
            view.setTranslationY(tranY);
        }
    }

    @Override
    public void exitTopWindowCrop(Runnable completeRunnable) {
        mIsInit = false;
        // The listener is cleared after it fires so later animate() calls on this view don't run
        // completeRunnable again. On simple-animation devices the view hides at once and the
        // runnable runs synchronously.
        if (!DeviceLevelUtils.isUseSimpleAnim()) {
            animate().alpha(0F).setDuration(150L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (completeRunnable != null) {
                                completeRunnable.run();
                            }
                            animate().setListener(null);
                        }
                    }).start();
        } else {
            animate().cancel();
            setAlpha(0F);
            if (completeRunnable != null) {
                completeRunnable.run();
            }
        }


    }

    @Override
    public void startTopWindow(RectF startBounds, ActivityManager.RunningTaskInfo runningTaskInfo) {
        // With mOpenContent 0 (nothing held), nothing is launched.
        if (mOpenContent == 2) {
            WorldCirculate.startWorldCirculate(getContext(), runningTaskInfo);
        } else if (mOpenContent == 1) {
            startSmallWindow(startBounds, runningTaskInfo);
        }
    }

    @Override
    public void updateConfiguration() {
        // Reloads every resource-driven value so configuration changes take effect; mWidth and
        // mHeight apply from the next getLayoutParams call.
        int textSize = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_content_text_size);
        mSmallwindowIcon.setBackground(getResources().getDrawable(R.drawable.smallwindow_icon));
        mSmallwindowHoldText.setTextColor(getResources().getColor(R.color.smallwindow_text_color));
        mSmallwindowHoldText.setText(getResources().getString(R.string.recents_smallwindow_text));
        // Set in pixels because getDimensionPixelSize has already converted the dimension.
        mSmallwindowHoldText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        mWorldcirculateIcon.setBackground(getResources().getDrawable(R.drawable.worldcirculate_icon));
        mWorldcirculateHoldText.setTextColor(getResources().getColor(R.color.smallwindow_text_color));
        mWorldcirculateHoldText.setText(getResources().getString(R.string.recents_worldcirculate_text));
        mWorldcirculateHoldText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        mWidth = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_width);
        mHeight = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_height);

        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_height_padding_vertical);
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_height_padding_horizontal);
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        mSmallwindowContentTransY = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_content_trans_y);

        configContentParams();
    }

    /**
     * On a large fold screen both items get a fixed width and the weighted space takes the
     * leftover gap. Otherwise the items share the width equally by weight, and the space is fixed
     * at the horizontal padding. The casts require LinearLayout parents.
     */
    private void configContentParams() {
        LinearLayout.LayoutParams worldParams = (LinearLayout.LayoutParams) mWorldcirculateContent.getLayoutParams();
        LinearLayout.LayoutParams smallParams = (LinearLayout.LayoutParams) mSmallwindowContent.getLayoutParams();
        LinearLayout.LayoutParams spaceParams = (LinearLayout.LayoutParams) mSpace.getLayoutParams();

        worldParams.height = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_height);
        smallParams.height = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_height);
        if (Application.getInstance().isInFoldLargeScreen()) {
            worldParams.width = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_width);
            worldParams.weight = 0.0f;

            smallParams.width = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_item_width);
            smallParams.weight = 0.0f;

            spaceParams.width = 0;
            spaceParams.weight = 1.0f;
        } else {
            worldParams.width = 0;
            worldParams.weight = 1.0f;

            smallParams.width = 0;
            smallParams.weight = 1.0f;

            spaceParams.width = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_height_padding_horizontal);
            spaceParams.weight = 0.0f;
        }
        mWorldcirculateContent.setLayoutParams(worldParams);
        mSmallwindowContent.setLayoutParams(smallParams);
        mSpace.setLayoutParams(spaceParams);
    }

    private void updateAppToWorldCirculateRectF() {
        // Example: item left 40, right 440, top 20, bottom 220 gives center (240, 120) and rect
        // (190, 70, 290, 170).
        float centerX = (mWorldcirculateContent.getLeft() + mWorldcirculateContent.getRight()) / 2F;
        float centerY = (mWorldcirculateContent.getTop() + mWorldcirculateContent.getBottom()) / 2F;
        mAppToWorldCirculateRectF.set(centerX - 50, centerY - 50, centerX + 50, centerY + 50);
    }

    @Override
    public RectF getAppToWorldCirculateRectF() {
        // Returns the live instance, so callers see later updates.
        return mAppToWorldCirculateRectF;
    }

    /**
     * The view's background must be a GradientDrawable for this cast; its color is changed in
     * place.
     */
    private void setViewBgColor(View view, int color) {
        mItemBg = (GradientDrawable) view.getBackground();
        mItemBg.setColor(color);
    }
}
