/*
 * Shows a floating card with a task thumbnail and app icon on the launcher's root view. It is
 * placed in a strip along one screen edge. On pads and in fold large-screen mode the strip is full
 * height and 20% of the device width, on the right for stage position 0 and on the left otherwise.
 * Elsewhere it is full width and 20% of the long side at the top. The strip rectangle and stage
 * position are static, so they are shared by every instance and read through the static getters.
 * getFloatingTaskView inflates, positions and attaches the view, and removeView clears the shared
 * rect and detaches it.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.InsettableFrameLayout;
import com.miui.home.launcher.common.Utilities;

public class FloatingTaskView extends FrameLayout {
    /**
     * Shared strip bounds, replaced by updateFloatingTaskViewRectF and emptied by removeView; the
     * static getters report whatever was set last.
     */
    private static RectF sStartingPosition = new RectF(0, 0, 0, 0);
    private final BaseLauncher mActivity = Application.getLauncher();
    private final boolean mIsRtl = Utilities.isRtl(getResources());
    private FloatingTaskThumbnailView mThumbnailView;
    private ImageView mIcon;
    private Configuration mConfig;
    private final FullscreenDrawParams mFullscreenParams;
    /**
     * Last stage position passed in; -1 takes the non-zero branch, so on large screens it yields
     * the left strip.
     */
    private static int sSecondTaskStagePosition = -1;

    public FloatingTaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFullscreenParams = new FullscreenDrawParams(context);
        // A copy of the configuration, so onConfigurationChanged can diff against the last values
        // it saw.
        mConfig = new Configuration(getResources().getConfiguration());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbnailView = findViewById(R.id.thumbnail);
        mIcon = findViewById(R.id.icon_imageview);
    }

    private void init(Bitmap thumbnail, Drawable icon, int stagePosition) {
        // The rect and layout params are set before the pivot is moved to the top-left corner, so
        // scaling is anchored there.
        updateInitialPositionForView(stagePosition);
        setPivotX(0);
        setPivotY(0);
        mThumbnailView.setThumbnail(thumbnail);
        mIcon.setImageDrawable(icon);
    }

    public static FloatingTaskView getFloatingTaskView(BaseLauncher launcher, Bitmap thumbnail, Drawable icon,
                                                       int stagePosition) {
        ViewGroup container = (ViewGroup) launcher.getRootView();

        FloatingTaskView floatingTaskView = (FloatingTaskView) launcher.getLayoutInflater().inflate(
                R.layout.floating_split_select_view, container, false);
        // init runs before addView, so the view is attached with the InsettableFrameLayout params
        // that init sets, not with the params the inflater made.
        floatingTaskView.init(thumbnail, icon, stagePosition);

        container.addView(floatingTaskView);
        floatingTaskView.setClickable(true);
        return floatingTaskView;
    }

    public void updateInitialPositionForView(int secondTaskStagePosition) {
        // For example, a 2000x1200 pad with stage 0 gives (1600,0,2000,1200), so the params are
        // 400 by 1200; the float-to-int casts truncate.
        sStartingPosition = updateFloatingTaskViewRectF(secondTaskStagePosition);
        InsettableFrameLayout.LayoutParams deviceProfileLp =
                new InsettableFrameLayout.LayoutParams((int) (sStartingPosition.right - sStartingPosition.left),
                        (int) (sStartingPosition.bottom - sStartingPosition.top));
        initPosition(sStartingPosition, deviceProfileLp);
        setLayoutParams(deviceProfileLp);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int diffs = newConfig.diff(mConfig);
        if ((diffs & ActivityInfo.CONFIG_ORIENTATION) != 0
                || (diffs & ActivityInfo.CONFIG_SCREEN_SIZE) != 0) {
            // Reuses the stored stage position so the strip stays on the same side while its size
            // follows the new screen.
            updateInitialPositionForView(sSecondTaskStagePosition);
        }
        if ((diffs & ActivityInfo.CONFIG_UI_MODE) != 0) {
            setBackground(getResources().getDrawable(R.drawable.bg_floating_taskview));
        }
        // Stored only after the checks, so each diff compares with the previous configuration.
        mConfig.setTo(newConfig);
    }

    public static RectF updateFloatingTaskViewRectF(int secondTaskStagePosition) {
        sSecondTaskStagePosition = secondTaskStagePosition;
        if (DeviceTypeUtils.isPadDevice() || Application.getInstance().isInFoldLargeScreenMode()) {
            // Stage 0 puts the strip at the right edge; any other value puts it at the left edge.
            if (secondTaskStagePosition == 0) {
                sStartingPosition = new RectF(DeviceConfigs.getDeviceWidth() -
                        DeviceConfigs.getDeviceWidth() * 0.2f, 0, DeviceConfigs.getDeviceWidth(),
                        DeviceConfigs.getDeviceHeight());
            } else {
                sStartingPosition = new RectF(0, 0, DeviceConfigs.getDeviceWidth() * 0.2f
                        , DeviceConfigs.getDeviceHeight());
            }
        } else {
            // Phone case: a 1080x2400 screen gives (0,0,1080,480).
            sStartingPosition = new RectF(0, 0, DeviceConfigs.getScreenShortSize(),
                    DeviceConfigs.getScreenLongSize() * 0.2f);
        }
        return sStartingPosition;
    }

    public static RectF getFloatingTaskViewRectF() {
        return sStartingPosition;
    }

    public static boolean isFloatingTaskViewOnRight() {
        // True only for the right-hand strip; an empty rect after removeView also reads as false.
        return sStartingPosition.left > 0;
    }

    protected void initPosition(RectF targetBounds, InsettableFrameLayout.LayoutParams deviceProfileLp) {
        sStartingPosition.set(targetBounds);

        deviceProfileLp.topMargin = Math.round(targetBounds.top);

        // In RTL the start margin is measured from the right edge
        if (mIsRtl) {
            // With width 2000 and right edge 2000, the start margin is 0, so the strip stays on
            // the right in RTL too.
            deviceProfileLp.setMarginStart(Math.round(DeviceConfigs.getDeviceWidth() - targetBounds.right));
        } else {
            deviceProfileLp.setMarginStart(Math.round(targetBounds.left));
        }

        // Lays the view out right away at the target bounds, without waiting for the next layout
        // pass.
        layout(Math.round(targetBounds.left), Math.round(targetBounds.top),
                Math.round(targetBounds.right), Math.round(targetBounds.bottom));
    }

    void drawRoundedRect(Canvas canvas, Paint paint) {
        if (mFullscreenParams == null) {
            return;
        }
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        float cornerRadius = mFullscreenParams.mCurrentDrawnCornerRadius;
        float scaleX = mFullscreenParams.mScaleX;
        float scaleY = mFullscreenParams.mScaleY;
        // The radii are divided by the current scale; with radius 30 and mScaleX 2 the x radius is
        // 15, which is 30 on screen once the canvas is scaled by 2.
        canvas.drawRoundRect(0, 0, width, height, cornerRadius / scaleX, cornerRadius / scaleY,
                paint);
    }

    public void removeView() {
        // Cleared first, so menu bounds stop reserving strip space even if detaching fails.
        sStartingPosition.setEmpty();
        try {
            ((ViewGroup) mActivity.getRootView()).removeView(this);
        } catch (Exception e) {
            // A failed removal is logged and not rethrown.
            android.util.Log.e("FloatingTaskView", "remove floatingTaskView error.", e);
        }
    }

    public static class FullscreenDrawParams {
        public final RectF mBounds = new RectF();
        public float mScaleX = 1f;
        public float mScaleY = 1f;
        private final float mCornerRadius;
        private final float mWindowCornerRadius;
        /**
         * Starts equal to mCornerRadius (30); drawRoundedRect reads this value together with
         * mScaleX and mScaleY.
         */
        public float mCurrentDrawnCornerRadius;

        public FullscreenDrawParams(Context context) {
            mCornerRadius = 30;
            mWindowCornerRadius = 20;

            // Initialize everything else to the corner radius.
            mCurrentDrawnCornerRadius = mCornerRadius;
        }
    }
}
