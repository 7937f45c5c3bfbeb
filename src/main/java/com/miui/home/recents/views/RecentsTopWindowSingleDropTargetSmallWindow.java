/*
 * Drop target for opening a dragged task as a small window, placed at the top right of the screen.
 * It has three stages. onShow dims the view and shifts the content by configured offsets. onNear
 * fades in a drag hint and slides the content back to zero. onHover goes to full opacity and shows
 * the hold text. initDropTarget sets the near and hover zones, and updateDropTargetConfiguration
 * loads the size, padding and offsets those stages use. onDrop hands the task's rect and info to
 * startSmallWindow.
 */
package com.miui.home.recents.views;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.home.R;

public class RecentsTopWindowSingleDropTargetSmallWindow extends RecentsTopWindowCrop {

    private View mSmallwindowBackground;
    private View mSmallwindowIcon;
    private ViewGroup mSmallwindowContent;
    private TextView mSmallwindowHoldText;
    private TextView mSmallwindowDragText;

    /**
     * Resting content offset loaded from resources; onShow applies it and animated translations
     * pass it alongside the target.
     */
    private int mSmallwindowContentTransX;
    private int mSmallwindowContentTransY;

    public RecentsTopWindowSingleDropTargetSmallWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecentsTopWindowSingleDropTargetSmallWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RecentsTopWindowSingleDropTargetSmallWindow(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    @Override
    protected void onFinishInflate() {
        mSmallwindowBackground = findViewById(R.id.recents_smallwindow_background);
        mSmallwindowIcon = findViewById(R.id.smallwindow_icon);
        mSmallwindowHoldText = (TextView) findViewById(R.id.recents_smallwindow_hold_text);
        mSmallwindowDragText = (TextView) findViewById(R.id.recents_smallwindow_drag_text);
        mSmallwindowContent = (ViewGroup) findViewById(R.id.smallwindow_content);
        super.onFinishInflate();
    }

    @Override
    public WindowManager.LayoutParams getLayoutParamForWindow() {
        WindowManager.LayoutParams layoutParams = super.getLayoutParamForWindow();
        // Anchors the window to the top right corner, matching the right-side zones used in
        // landscape.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        return layoutParams;
    }

    @Override
    public void resetDropTarget() {
        Log.d(TAG, "resetDropTarget");
        mSmallwindowBackground.animate().cancel();
        mSmallwindowDragText.animate().cancel();
        mSmallwindowHoldText.animate().cancel();
        // Also cancels the window fade that onShow may have started.
        this.animate().cancel();
    }

    @Override
    public void initDropTarget(boolean isSupportMiniSmallWindow, boolean isSupportWorldcirculate) {
        // Everything starts invisible until onShow.
        this.setAlpha(0f);
        mSmallwindowBackground.setAlpha(0f);
        mSmallwindowDragText.setAlpha(0f);
        mSmallwindowHoldText.setAlpha(0f);
        // In portrait both zones span the full width, e.g. on a 1000x2000 screen near reaches y
        // 784 and hover y 510; in landscape both start partway across from the right.
        if(!mIsLandscape) {
            mNearBound.set(0, 0, mScreenWidth, mScreenHeight * 0.392f);
            mHoverBound.set(0, 0, mScreenWidth, mScreenHeight * 0.255f);
        } else {
            mNearBound.set(mScreenWidth * 0.615f, 0, mScreenWidth,
                    mScreenHeight * 0.556f);
            mHoverBound.set(mScreenWidth * 0.766f, 0, mScreenWidth,
                    mScreenHeight * 0.363f);
        }
    }

    @Override
    public boolean isToHoverState(float x, float y, float velocity){
        // Hover also needs the reported velocity to be under 2dp (density * 2), so a fast drag
        // passing through the zone does not trigger it.
        return super.isToHoverState(x, y, velocity) && velocity < getResources().getDisplayMetrics().density * 2f;
    }

    @Override
    public void onShow(boolean isAnim) {
        Log.d(TAG, "onShow");
        // Places the content at its resting offset, animated only when isAnim is false.
        setViewTranslation(mSmallwindowContent, mSmallwindowContentTransX, mSmallwindowContentTransY, !isAnim);
        if(isAnim){
            // Fades the window in over 200 ms before the 0.8 alpha below is applied.
            this.animate().alpha(1f).setDuration(200).start();
        }
        this.setViewAlpha(this, 0.8f);
        this.setViewAlpha(mSmallwindowBackground, 0f);
        this.setViewAlpha(mSmallwindowDragText,  0f);
        this.setViewAlpha(mSmallwindowHoldText,  0f);
        // Records that the show stage was entered.
        mLastCropStatus = TOP_WINDOW_CROP_STATUS_SHOW;
    }

    @Override
    public void onNear(float nearDistanceScale, float cropScale) {
        Log.d(TAG, "onNear");
        this.setViewAlpha(this, 0.8f);
        this.setViewAlpha(mSmallwindowBackground, 0.54f);
        // The drag hint fades in with a 300 ms duration while the hold text is hidden.
        this.setViewAlpha(mSmallwindowDragText, 1, 300L);
        this.setViewAlpha(mSmallwindowHoldText,  0);
        // Content slides from its resting offset back to zero as the task nears.
        setViewTranslation(mSmallwindowContent, 0, 0, true);
    }

    @Override
    public void onHover(float hoverDistanceScale, float cropScale) {
        Log.d(TAG, "onHover");
        this.setViewAlpha(this, 1f);
        this.setViewAlpha(mSmallwindowBackground, 1f);
        this.setViewAlpha(mSmallwindowDragText, 0);
        // Hover swaps the drag hint for the hold text at full window and background opacity.
        this.setViewAlpha(mSmallwindowHoldText, 1);
        setViewTranslation(mSmallwindowContent, 0, 0, true);
    }

    public void setViewTranslation(View view, float transX, float transY, boolean isAnim) {
        if (isAnim){
            // The resting offsets go to the animated variant along with the target.
            setViewTranslationWithAnim(view, transX, transY, mSmallwindowContentTransX, mSmallwindowContentTransY, mDecelerateInterpolator);
        }else{
            setViewTranslationNoAnim(view, transX, transY);
        }
    }

    @Override
    public void onDrop(RectF taskRectF, ActivityManager.RunningTaskInfo targetTaskInfo) {
        startSmallWindow(taskRectF, targetTaskInfo);
    }

    @Override
    public void updateDropTargetConfiguration() {
        mSmallwindowBackground.setBackground(getResources().getDrawable(R.drawable.recents_smallwindow_background));
        mSmallwindowIcon.setBackground(getResources().getDrawable(R.drawable.smallwindow_icon));
        mSmallwindowHoldText.setTextColor(getResources().getColor(R.color.smallwindow_text_color));
        mSmallwindowHoldText.setText(getResources().getString(R.string.recents_smallwindow_text));
        mSmallwindowDragText.setTextColor(getResources().getColor(R.color.smallwindow_text_color));
        mSmallwindowDragText.setText(getResources().getString(R.string.recents_smallwindow_drag_text));

        // Width and height are set here, on every configuration update, from the small-window crop
        // dimensions.
        mWidth = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_width);
        mHeight = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_height);

        int height = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_height_padding_vertical);
        int width = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_height_padding_horizontal);
        // The vertical dimension pads top and bottom, and the horizontal one pads left and right.
        setPadding(width, height, width, height);

        // The cast requires the content's layout params to be FrameLayout params.
        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) mSmallwindowContent.getLayoutParams();
        contentLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_content_margin_top);
        mSmallwindowContent.setLayoutParams(contentLayoutParams);

        mSmallwindowContentTransX = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_content_trans_x);
        mSmallwindowContentTransY = getResources().getDimensionPixelSize(R.dimen.smallwindow_crop_content_trans_y);
    }
}
