package com.miui.home.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.UserHandle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.systemui.shared.recents.utilities.CornerRadii;

import java.util.List;

/**
 * The start window of an app pair: the icons of the two apps, one in each half of the screen, on
 * a plain background, shown until the pair's windows are drawn. It follows the windows' opening
 * animation (alpha, transform, crop and corners).
 */
public class AppPairStartView extends FrameLayout {
    private static final int BACKGROUND_COLOR = 0xFFF7F7F7;
    private static final float ICON_SIZE_DP = 64;

    /** One frame of the windows' opening animation. */
    public static class AppPairAnimationParam {
        public final Float alpha;
        public final Matrix matrix;
        public final Rect windowCrop;
        public final CornerRadii cornerRadius;

        public AppPairAnimationParam(Float alpha, Matrix matrix, Rect windowCrop, CornerRadii cornerRadius) {
            this.alpha = alpha;
            this.matrix = matrix;
            this.windowCrop = windowCrop;
            this.cornerRadius = cornerRadius;
        }
    }

    private final ImageView mPrimaryIcon;
    private final ImageView mPairIcon;
    private final int mIconSize;
    private final Path mClipPath = new Path();
    private final RectF mClipRect = new RectF();
    private Matrix mMatrix;
    private Rect mCrop;
    private float mCornerRadius;

    public AppPairStartView(Context context) {
        super(context);
        mIconSize = Math.round(ICON_SIZE_DP * getResources().getDisplayMetrics().density);
        mPrimaryIcon = new ImageView(context);
        mPairIcon = new ImageView(context);
        addView(mPrimaryIcon, new LayoutParams(mIconSize, mIconSize));
        addView(mPairIcon, new LayoutParams(mIconSize, mIconSize));
        setWillNotDraw(false);
    }

    /** Shows the icons of the primary activity and of the pair app's launcher activity. */
    public void initView(Context context, Intent primaryIntent, UserHandle primaryUser,
            String pairPackageName, UserHandle pairUser) {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        LauncherActivityInfo primary = launcherApps.resolveActivity(primaryIntent, primaryUser);
        if (primary != null) {
            mPrimaryIcon.setImageDrawable(primary.getBadgedIcon(0));
        }
        List<LauncherActivityInfo> pairActivities = launcherApps.getActivityList(pairPackageName, pairUser);
        if (pairActivities != null && !pairActivities.isEmpty()) {
            mPairIcon.setImageDrawable(pairActivities.get(0).getBadgedIcon(0));
        }
        updateIconRect();
    }

    /** Fades the window: 1 shown, 0 gone. */
    public void animate(float progress) {
        setAlpha(progress);
    }

    /** Follows one frame of the windows' opening animation. */
    public void animate(AppPairAnimationParam param) {
        if (param.alpha != null) {
            setAlpha(param.alpha);
        }
        mMatrix = param.matrix;
        mCrop = param.windowCrop;
        mCornerRadius = param.cornerRadius == null ? 0 : param.cornerRadius.getRadiusTL();
        updateIconRect();
        invalidate();
    }

    /**
     * Puts each icon in the middle of its half of the window: top and bottom in portrait, left and
     * right in landscape.
     */
    public void updateIconRect() {
        int width = mCrop != null ? mCrop.width() : getResources().getDisplayMetrics().widthPixels;
        int height = mCrop != null ? mCrop.height() : getResources().getDisplayMetrics().heightPixels;
        int left = mCrop != null ? mCrop.left : 0;
        int top = mCrop != null ? mCrop.top : 0;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            place(mPrimaryIcon, left + width / 4, top + height / 2);
            place(mPairIcon, left + width * 3 / 4, top + height / 2);
        } else {
            place(mPrimaryIcon, left + width / 2, top + height / 4);
            place(mPairIcon, left + width / 2, top + height * 3 / 4);
        }
    }

    private void place(ImageView icon, int centerX, int centerY) {
        LayoutParams lp = (LayoutParams) icon.getLayoutParams();
        lp.leftMargin = centerX - mIconSize / 2;
        lp.topMargin = centerY - mIconSize / 2;
        icon.setLayoutParams(lp);
    }

    /** Lets go of the icons and the animation state once the window is removed. */
    public void clean() {
        mPrimaryIcon.setImageDrawable(null);
        mPairIcon.setImageDrawable(null);
        mMatrix = null;
        mCrop = null;
        mCornerRadius = 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        if (mMatrix != null) {
            canvas.concat(mMatrix);
        }
        if (mCrop != null) {
            mClipRect.set(mCrop);
        } else {
            mClipRect.set(0, 0, getWidth(), getHeight());
        }
        mClipPath.reset();
        mClipPath.addRoundRect(mClipRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        canvas.drawColor(BACKGROUND_COLOR);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
