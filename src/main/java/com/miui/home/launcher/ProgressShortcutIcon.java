/*
 * Shows an app's download progress on a launcher shortcut by layering a MamlView animation over a
 * darkened copy of the icon. Progress reaches the view through onProgressStatusChanged,
 * setIconImageView, onResume and rebindInfo, which push status and percent into the MamlView as
 * named variables. The MamlView is created lazily once the percent is above zero and destroyed for
 * statuses -4 and -5. Pausing and resuming work by swapping the tick listener the view carries,
 * and mVisible, set by onResume and onPause, gates both creation and resuming. On detach the
 * percent and time are recorded so that reattaching can animate from the old percent to the
 * current one, while mForbidUpdate keeps ordinary updates from overwriting the animated value.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.install.MIUIAutoInstallsHelper;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.ValueUtils;
import com.miui.home.data.IItemInfo;
import com.miui.home.icon.HotSeatsViewRebindInfo;
import com.miui.home.icon.IProgressShortcutIcon;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.home.model.api.IModel;
import com.miui.maml.component.MamlView;

public class ProgressShortcutIcon extends BaseProgressShortcutIcon implements IProgressShortcutIcon {
    /**
     * Subtracts the same constant from red, green and blue and leaves alpha alone; colour matrix
     * results are clamped at zero, so the icon drawn under the animation is darkened.
     */
    private static final ColorMatrix DARK_MATRIX = new ColorMatrix(new float[]{
            1, 0, 0, 0, -181.04999f,
            0, 1, 0, 0, -181.04999f,
            0, 0, 1, 0, -181.04999f,
            0, 0, 0, 1, 0,
    });
    private static final ColorFilter DARK_FILTER = new ColorMatrixColorFilter(DARK_MATRIX);

    /**
     * Mutable copy of the icon bitmap taken before darkening; it is passed to the MamlView as
     * iconBitmap and rebuilt into an undarkened drawable by resetIconImage.
     */
    private Bitmap mOriginBitmap;
    /**
     * When true, the next tick draws one frame without advancing uTime and then switches to the
     * pause callback.
     */
    private boolean mPauseWhenInit = false;
    /**
     * Count of ticks received while running; it is sent to the MamlView divided by 60, so 120
     * ticks gives 2.
     */
    private float mUTime = 0;
    private long mDetachTime = 0;
    private boolean mVisible = true;
    private boolean mIsInRunningFolderSimpleOpenCloseAnim = false;
    /**
     * mDragMamlViewPercent, mRestorePercent and mDetachTime together drive
     * startAfterDropAnimation. They hold the percent captured on detach, whether a restore
     * animation is still owed, and the detach time.
     */
    private float mDragMamlViewPercent;
    private boolean mRestorePercent;
    /**
     * Set while the restore animation runs, so that updateDownloadView does not push status and
     * percent over the animated value.
     */
    private boolean mForbidUpdate = false;
    private FrameLayout mFrameLayout;
    private MamlView mMamlDownloadView;

    /**
     * Counting tick listener, installed while the view is running. After more than five ticks it
     * hides the static icon view, which stays visible during a folder open/close animation, and
     * restores that view's undarkened drawable so the MamlView output takes its place.
     */
    MamlView.OnExternCommandListener mNormalTickCallback = (command, argument, objectArgument) -> {
        if (command.equals("tick") && mMamlDownloadView != null) {
            if (!mPauseWhenInit) {
                mUTime++;
            }
            mMamlDownloadView.putVariableNumber("uTime", mUTime / 60);
            if (mIconImageView != null && mIconImageView.getVisibility() != View.INVISIBLE && mUTime > 5) {
                if (!mIsInRunningFolderSimpleOpenCloseAnim) {
                    mIconImageView.setVisibility(View.INVISIBLE);
                }
                resetIconImage();
            }
            // A pause requested at init takes effect only after this tick, so the view first shows
            // one frame of its current state.
            if (mPauseWhenInit) {
                mPauseWhenInit = false;
                pauseMamlView();
            }
        }
    };


    /**
     * Pausing is lazy: this listener replaces the counting one and calls onPause on the view's
     * next tick.
     */
    MamlView.OnExternCommandListener mPauseTickCallback = (command, argument, objectArgument) -> {
        Log.i("ProgressShortcutIcon", "OnExternCommandListener  onPause");
        if (command.equals("tick") && mMamlDownloadView != null) {
            mMamlDownloadView.onPause();
        }
    };
    /**
     * Drives the percent catch-up after reattaching. mLastResumeAnimationValue keeps the previous
     * animated fraction, so each update works from the step taken since the last frame.
     */
    private ValueAnimator mMamlResumeAnimation;
    private float mLastResumeAnimationValue = 0;
    private Paint mMamlPaint = new Paint();
    /**
     * Reused by drawDragView so that no rectangle is allocated per draw.
     */
    private Rect mTempDstRect = new Rect();
    /**
     * Set when creation was wanted but the icon had no drawable yet; the next initMamlIfNeed call
     * then retries creation whatever the percent.
     */
    private boolean mNeedInit = false;
    /**
     * Margin in pixels that getIconHotClickBounds adds around the icon container.
     */
    private final int mClickPadding;

    public ProgressShortcutIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClickPadding = (int) getResources().getDimension(R.dimen.shortcut_icon_click_padding);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The container that createMamlView adds the MamlView to; it must be found here before any
        // progress update can create the view.
        mFrameLayout = (FrameLayout) findViewById(R.id.icon_parent);
    }

    @Override
    public void onProgressStatusChanged() {
        super.onProgressStatusChanged();
        updateDownloadView((ProgressShortcutInfo) getTag());
    }

    @Override
    public void updateMamlDownloadVisible() {
        if(mMamlDownloadView != null) {
            mMamlDownloadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only during a folder simple open/close animation. The MamlView's alpha follows the
     * flag, and the ProgressIconImageView is told to stop drawing the MAML content.
     */
    @Override
    public void setMamlDownloadVisibility(boolean visibility){
        setMamlDownloadViewAlpha(visibility);
        setNotDrawMaml();
    }

    private void setMamlDownloadViewAlpha(boolean visibility) {
        if (mIsInRunningFolderSimpleOpenCloseAnim && mMamlDownloadView != null && mMamlDownloadView.getAlpha() != (visibility ? 1 : 0)) {
            mMamlDownloadView.setAlpha(visibility ? 1 : 0);
        }
    }

    private void setNotDrawMaml() {
        if (mIsInRunningFolderSimpleOpenCloseAnim && mMamlDownloadView != null && mIconImageView instanceof ProgressIconImageView) {
            ((ProgressIconImageView) mIconImageView).setIsDrawMaml(false);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // A TextureView's content is composited only by hardware rendering. So when the icon is
        // rendered into a thumbnail, its current frame is copied with getBitmap and painted at the
        // icon's position in the container; failures are logged and normal child drawing
        // continues.
        if (isDrawingInThumbnailView() && mMamlDownloadView != null) {
            try {
                View iconView = mIconImageView;
                TextureView tv = getDownloadTextureView();
                Bitmap bitmap = tv.getBitmap();
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, mIconContainer.getLeft() + iconView.getLeft(), mIconContainer.getTop() + mIconContainer.getPaddingTop() + iconView.getTop(), new Paint());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void setIconImageView(Drawable drawable, Bitmap decodeBitmap) {
        // Darkening applies only when the MAML effect is enabled, both inputs are present and the
        // icon view is still shown. Once the tick callback has hidden the view, later icons are
        // used as given.
        if (DeviceLevelUtils.needMamlProgressIcon() && decodeBitmap != null && drawable != null && mIconImageView.getVisibility() != View.INVISIBLE) {
            if (drawable instanceof BitmapDrawable) {
                drawable.setColorFilter(null);
                // The colour filter lives on the drawable's paint, not in the pixels, so this copy
                // keeps the undarkened image for the MamlView and for resetIconImage.
                mOriginBitmap = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            }
            drawable.setColorFilter(DARK_FILTER);
        }
        if (!(getTag() instanceof ProgressShortcutInfo)) {
            // An all apps entry carries a plain AppInfo, which has no download progress.
            super.setIconImageView(drawable, decodeBitmap);
            return;
        }
        ProgressShortcutInfo info = (ProgressShortcutInfo) getTag();
        // A snapshot saved by setDownloadTag is used in place of the given drawable until
        // resetIconImage clears it.
        Drawable waveDrawable = info.getWaveDrawable();

        super.setIconImageView(waveDrawable != null ? waveDrawable : drawable, decodeBitmap);
        updateDownloadView(info);
    }

    @Override
    public void updateSizeOnIconSizeChanged() {
        super.updateSizeOnIconSizeChanged();
        // Forces onMeasure, where the MamlView and its container are resized to the new icon size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are fixed before measuring so that the new layout params count in this same pass;
        // updateViewSize changes params without requesting another layout.
        updateProgressShortcutIconSize();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateProgressShortcutIconSize() {
        updateMamlDownloadViewScale();
        updateViewSize(mFrameLayout);
    }

    /**
     * The view is created at the icon size of that moment, and later size changes are applied as
     * scale rather than by re-creating it. For example, a view created at 144 pixels with an icon
     * now 168 gets both scales of 168/144 ≈ 1.17. Non-positive params are replaced by the icon
     * size directly.
     */
    private void updateMamlDownloadViewScale() {
        if (mMamlDownloadView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mMamlDownloadView.getLayoutParams();
        int iconWidth = DeviceConfigs.getIconWidth();
        int iconHeight = DeviceConfigs.getIconHeight();
        if (layoutParams.width <= 0 || layoutParams.height <= 0){
            layoutParams.width = iconWidth;
            layoutParams.height = iconHeight;
        } else {
            float xScale = iconWidth / (layoutParams.width * 1.f);
            float yScale = iconHeight / (layoutParams.height * 1.f);
            mMamlDownloadView.setScaleX(xScale);
            mMamlDownloadView.setScaleY(yScale);
        }
    }

    private void updateViewSize(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int iconHeight = DeviceConfigs.getIconHeight();
        int iconWidth = DeviceConfigs.getIconWidth();
        if (layoutParams.height != iconHeight || layoutParams.width != iconWidth) {
            layoutParams.height = iconHeight;
            layoutParams.width = iconWidth;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mVisible = true;
        if (getTag() instanceof ProgressShortcutInfo) {
            // Re-runs the status update now that mVisible is true, so a MamlView skipped while
            // hidden can be created or resumed.
            onProgressStatusChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mVisible = false;
        // With mVisible false, resumeMamlView and initMamlIfNeed do nothing until the next
        // onResume.
        pauseMamlView();
    }

    private void initMamlView(Bitmap bitmap, int percent, int status) {
        String packageName = ((ProgressShortcutInfo) getTag()).getPackageName();
        // Packages for which canAutoInstall returns true get no MamlView.
        if (MIUIAutoInstallsHelper.getInstance().canAutoInstall(packageName)) {
            return;
        }
        // Statuses -4 and -5 remove the animation and show the plain icon again; putMamlStatus
        // treats them the same way.
        if (status == -4 || status == -5) {
            destroyDownloadMaml();
            mIconImageView.setVisibility(View.VISIBLE);
            return;
        }
        // Releases any MamlView currently referenced before createMamlView replaces the field.
        onIconSetNull();
        createMamlView();
        if (mMamlDownloadView != null) {
            mMamlDownloadView.setClickable(false);
            mMamlDownloadView.setLongClickable(false);
            mMamlDownloadView.setFocusable(false);
            try {
                Bitmap bitmapLight = IModel.Companion.getInstance().getIconCache().getMamlDownloadLight();
                if (bitmapLight != null) {
                    mMamlDownloadView.putVariableObject("lightBitmap", bitmapLight);
                }
                mMamlDownloadView.putVariableObject("iconBitmap", bitmap);
                mMamlDownloadView.putVariableNumber("uWavePer", 1);
                mMamlDownloadView.putVariableNumber("SetNeedDrawTick", 1);
                putMamlPercent(percent);
                mMamlDownloadView.setOnExternCommandListener(mNormalTickCallback);
                // Outside 0..100 the view still resumes, but the tick callback stops it after one
                // frame; for example, status -3 renders once and then pauses.
                if (status >= 0 && status <= 100) {
                    mPauseWhenInit = false;
                } else {
                    mPauseWhenInit = true;
                }
                resumeMamlView();
                Log.d("ProgressShortcutIcon", "Maml view init success");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.d("ProgressShortcutIcon", "Maml view init fail");
        }
    }

    private void createMamlView() {
        MamlView.Config config = new MamlView.Config();
        config.viewWidth = DeviceConfigs.getIconWidth();
        config.viewHeight = DeviceConfigs.getIconHeight();
        config.path = "download_maml";
        config.touchable = false;
        config.mode = 2;
        // Created at the current icon size and centred in mFrameLayout;
        // updateMamlDownloadViewScale scales it later if the icon size changes.
        mMamlDownloadView = new MamlView(getContext(), config);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(config.viewWidth, config.viewHeight, Gravity.CENTER);
        mMamlDownloadView.setLayoutParams(params);
        mFrameLayout.addView(mMamlDownloadView);
        if (mIconImageView instanceof ProgressIconImageView) {
            ((ProgressIconImageView) mIconImageView).setIsDrawMaml(true);
        }
        Log.d("ProgressShortcutIcon", "inflate Maml viewstub success "
                + mMamlDownloadView.hashCode() + ",width = " + config.viewWidth + ",height = " + config.viewHeight);
    }

    public MamlView getDownloadView() {
        return mMamlDownloadView;
    }

    /**
     * Returns the first TextureView among the MamlView's direct children, whose frames can be read
     * as a Bitmap. It returns null when there is no view or no such child.
     */
    public TextureView getDownloadTextureView() {
        if (mMamlDownloadView != null) {
            for (int i = 0; i < mMamlDownloadView.getChildCount(); i++) {
                if (mMamlDownloadView.getChildAt(i) instanceof TextureView) {
                    return (TextureView) mMamlDownloadView.getChildAt(i);
                }
            }
        }

        return null;
    }

    /**
     * Pauses when the status is outside the running range 0..100; it is reached on drop through
     * needPostWhenDrop.
     */
    public void pauseSelfIfNeed() {
        ProgressShortcutInfo info = (ProgressShortcutInfo) getTag();
        if (info.mProgressStatus < 0 || info.mProgressStatus > 100){
            pauseMamlView();
        }
    }

    /**
     * Main entry for progress changes. It creates the MamlView if needed, then applies status and
     * percent unless a restore animation owns the percent. The image view's own progress is
     * updated in every case.
     */
    public void updateDownloadView(ShortcutInfo info) {
        ProgressShortcutInfo progressShortcutInfo = (ProgressShortcutInfo) info;
        initMamlIfNeed(progressShortcutInfo.mProgressPercent, progressShortcutInfo.mProgressStatus);
        if (mMamlDownloadView != null) {
            if (!mForbidUpdate) {
                putMamlStatus(progressShortcutInfo.mProgressStatus);
                putMamlPercent(progressShortcutInfo.mProgressPercent);
            }
        }
        if (mIconImageView instanceof ProgressIconImageView) {
            ((ProgressIconImageView) mIconImageView).setProgress(progressShortcutInfo.mProgressPercent);
        }
    }

    /**
     * The MamlView receives the remaining fraction, not the completed percent: 30 becomes 1 - 0.3
     * = 0.7, and 100 becomes 0.
     */
    private void putMamlPercent(float percent) {
        if (mMamlDownloadView != null) {
            mMamlDownloadView.putVariableNumber("icon_percent", 1 - percent / 100);
        }
    }

    /**
     * 0..100 means running. -4 and -5 tear down the MamlView. Any other status resumes for a
     * single frame and then pauses through mPauseWhenInit.
     */
    private void putMamlStatus(int status) {
        if (status >= 0 && status <= 100) {
            resumeMamlView();
        } else if (status == -4 || status == -5) {
            mIconImageView.setVisibility(View.VISIBLE);
            destroyDownloadMaml();
        } else {
            mPauseWhenInit = true;
            resumeMamlView();
        }
    }

    @Override
    public void setInRunningFolderSimpleOpenCloseAnimStatus(boolean inRunningFolderSimpleOpenCloseAnim) {
        mIsInRunningFolderSimpleOpenCloseAnim = inRunningFolderSimpleOpenCloseAnim;
    }

    /**
     * Reinstalls the counting listener, which undoes a pending pause, but only while the icon is
     * visible.
     */
    private void resumeMamlView() {
        if (mMamlDownloadView != null && mVisible) {
            mMamlDownloadView.setOnExternCommandListener(mNormalTickCallback);
            mMamlDownloadView.onResume();
        }
    }

    private void pauseMamlView() {
        Log.i("ProgressShortcutIcon", "pause in");
        if (mMamlDownloadView == null) {
            Log.i("ProgressShortcutIcon", "pause aborting");
            return;
        }
        // The view is not paused here. The swapped listener pauses it on its next tick, and a
        // resume before that tick cancels the pause by swapping back.
        mMamlDownloadView.setOnExternCommandListener(mPauseTickCallback);
    }

    @Override
    public void rebindInfo(IItemInfo info, ViewGroup animatedBackground) {
        super.rebindInfo(info, animatedBackground);
        ProgressShortcutInfo shortcutInfo = (ProgressShortcutInfo) getTag();
        // Applies the rebound item's status and percent directly, without the creation step that
        // updateDownloadView runs.
        putMamlStatus(shortcutInfo.mProgressStatus);
        putMamlPercent(shortcutInfo.mProgressPercent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("ProgressShortcutIcon", "MamlView Attached To Window");
        if (mMamlDownloadView == null) {
            return;
        }

        restoreIconStatus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("ProgressShortcutIcon", "MamlView Detached From Window");
       if (mMamlDownloadView == null) {
            return;
        }

        // Swapping back to the counting listener means a pause still pending at detach does not
        // fire after reattaching.
        mMamlDownloadView.setOnExternCommandListener(mNormalTickCallback);

        recordDragStatus();
    }

    /**
     * Remembers the percent and time at detach so that restoreIconStatus can animate the gap on
     * reattach.
     */
    public void recordDragStatus() {
        ProgressShortcutInfo shortcutInfo = (ProgressShortcutInfo) getTag();
        mDragMamlViewPercent = shortcutInfo.mProgressPercent;
        mRestorePercent = true;
        mDetachTime = System.currentTimeMillis();
    }

    /**
     * Running statuses animate the catch-up, -3 schedules a one-frame pause, and other statuses
     * leave the view as it is.
     */
    public void restoreIconStatus() {
        ProgressShortcutInfo shortcutInfo = (ProgressShortcutInfo) getTag();
        int status = shortcutInfo.mProgressStatus;
        if (status >= 0 && status <= 100) {
            startAfterDropAnimation();
        } else if (status == -3) {
            mPauseWhenInit = true;
        }
    }

    private void startAfterDropAnimation() {
        // No animation runs if the percent has not changed or the icon was away for less than 100
        // ms. The duration follows the time away in buckets: 350 ms gives 350, 1000 gives 600,
        // 2000 gives 1500, and 5000 gives 3000.
        if (mRestorePercent) {
            if (mMamlResumeAnimation != null && mMamlResumeAnimation.isRunning()) {
                mMamlResumeAnimation.cancel();
            }
            ProgressShortcutInfo shortcutInfo = (ProgressShortcutInfo) getTag();
            if (shortcutInfo.mProgressPercent == mDragMamlViewPercent) {
                return;
            }
            long handleTimeElapsed = (System.currentTimeMillis() - mDetachTime);
            if (handleTimeElapsed < 100) {
                return;
            }
            mForbidUpdate = true;
            mMamlResumeAnimation = ValueAnimator.ofFloat(0, 1);
            mMamlResumeAnimation.setInterpolator(new LinearInterpolator());
            if (handleTimeElapsed < 600) {
                mMamlResumeAnimation.setDuration(handleTimeElapsed);
            } else if (handleTimeElapsed < 1500) {
                mMamlResumeAnimation.setDuration(600);
            } else if (handleTimeElapsed < 3000) {
                mMamlResumeAnimation.setDuration(1500);
            } else {
                mMamlResumeAnimation.setDuration(3000);
            }
            mMamlResumeAnimation.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                float valueOffset = value - mLastResumeAnimationValue;
                mLastResumeAnimationValue = value;
                // Each frame moves the current percent by the remaining distance times the step,
                // divided by the fraction still left. Tracing 40 to 80 in steps of 0.25: 0.25
                // gives 40 + 0.25·40/0.75 ≈ 53.3, 0.5 gives ≈ 66.7, and 0.75 gives 80, which
                // reaches the target and cancels. At value 1 the division by zero yields positive
                // infinity for a rising percent, which also cancels.
                float percent = mDragMamlViewPercent + (valueOffset * (shortcutInfo.mProgressPercent - mDragMamlViewPercent) / (1 - value));
                if (percent >= shortcutInfo.mProgressPercent) {
                    mMamlResumeAnimation.cancel();
                } else {
                    // updateMamlView clamps the value to 0..100 and stores it as the starting
                    // point for the next frame.
                    updateMamlView(percent);
                }
            });

            mMamlResumeAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both end and cancel release the update lock and reset the frame tracker, so
                    // the next animation starts from zero.
                    mForbidUpdate = false;
                    mLastResumeAnimationValue = 0;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mForbidUpdate = false;
                    mLastResumeAnimationValue = 0;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mMamlResumeAnimation.start();
            // Clearing the flag stops a second attach without a new detach from replaying the
            // animation; the early returns above leave it set.
            mRestorePercent = false;
        }
    }

    private void updateMamlView(float percent) {
        mDragMamlViewPercent = ValueUtils.boundToRange(percent, 0, 100);
        putMamlPercent(mDragMamlViewPercent);
    }

    @Override
    public boolean needPostWhenDrop() {
        pauseSelfIfNeed();
        return false;
    }

    /**
     * Draws the snapshot saved by setDownloadTag, scaled to the icon size, at the icon's offset
     * inside the container. Nothing is drawn until a snapshot has been stored as the MamlView's
     * tag.
     */
    public void drawDragView(Canvas canvas) {
        if (mMamlDownloadView == null) {
            return;
        }
        try {
            View iconView = getIconImageView();
            View iconContainer = getIconContainer();
            Object tag = mMamlDownloadView.getTag();
            if (tag != null) {
                mTempDstRect.setEmpty();
                mTempDstRect.set(0, 0, DeviceConfigs.getIconWidth(), DeviceConfigs.getIconHeight());
                mTempDstRect.offset(iconContainer.getLeft() + iconView.getLeft(), iconContainer.getTop() + iconContainer.getPaddingTop() + iconView.getTop());
                canvas.drawBitmap(((Bitmap) tag), null, mTempDstRect, mMamlPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the TextureView's current frame and stores it three ways. It becomes the MamlView's
     * tag for drawDragView, the item's wave drawable for later setIconImageView calls, and the
     * image view's drawable. super is used so the frame is not darkened again or fed back into
     * updateDownloadView.
     */
    public void setDownloadTag() {
        if (mMamlDownloadView == null) {
            return;
        }

        TextureView textureView = getDownloadTextureView();
        if (textureView != null) {
            Bitmap bitmap = textureView.getBitmap();
            getDownloadView().setTag(bitmap);
            ProgressShortcutInfo info = (ProgressShortcutInfo) getTag();
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            info.setWaveDrawable(drawable);
            super.setIconImageView(drawable, null);
        }
    }

    /**
     * Restores the plain icon first, then detaches and releases the MamlView; nulling the field
     * lets initMamlIfNeed create a fresh one later.
     */
    private void destroyDownloadMaml() {
        resetIconImage();
        if (mMamlDownloadView != null) {
            ViewParent parent = mMamlDownloadView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mMamlDownloadView);
            }
            Log.i("ProgressShortcutIcon", " destroyDownloadMaml" + mMamlDownloadView.hashCode());
            mMamlDownloadView.onDestroy();
            mMamlDownloadView = null;
        }
    }

    @Override
    public void onIconRemoved() {
        super.onIconRemoved();
        destroyDownloadMaml();
    }

    @Override
    public void onIconSetNull() {
        super.onIconSetNull();
        if (mMamlDownloadView != null) {
            mMamlDownloadView.onDestroy();
        }
    }

    /**
     * Creation needs the MAML effect enabled, the icon visible, and either a pending retry or a
     * positive percent with no view yet, so percent 0 never creates one. In every case, an
     * existing view is given the current undarkened bitmap.
     */
    private void initMamlIfNeed(int curPercent, int status) {
        if (!DeviceLevelUtils.needMamlProgressIcon()) {
            return;
        }
        if (!mVisible) {
            return;
        }
        if (mNeedInit || (mMamlDownloadView == null && curPercent > 0 && mIconImageView != null)) {
            // Without a drawable there is nothing to build from, so creation is deferred through
            // mNeedInit.
            if (mIconImageView.getDrawable() == null) {
                mNeedInit = true;
                return;
            }
            mNeedInit = false;
            initMamlView(mOriginBitmap, curPercent, status);
        }
        if (mMamlDownloadView != null) {
            mMamlDownloadView.putVariableObject("iconBitmap", mOriginBitmap);
        }
    }

    /**
     * Clears the item's wave snapshot and puts back an undarkened icon. When a snapshot was
     * showing, a fresh drawable is built from mOriginBitmap; otherwise the current drawable loses
     * its colour filter. super is called because this class's override would darken it again and
     * call updateDownloadView.
     */
    private void resetIconImage() {
        Drawable drawable = mIconImageView.getDrawable();
        ProgressShortcutInfo info = (ProgressShortcutInfo)getTag();
        BitmapDrawable waveDrawable = info.getWaveDrawable();
        info.setWaveDrawable(null);
        if (waveDrawable != null && mOriginBitmap != null) {
            drawable = new BitmapDrawable(getResources(), mOriginBitmap);
        }

        if (drawable != null) {
            drawable.setColorFilter(null);
            super.setIconImageView(drawable, null);
        }
    }

    @Override
    public void getIconHotClickBounds(Rect outRect) {
        if (mIconContainer == null) {
            return;
        }
        // Grows the container rectangle by mClickPadding on each side, clamped to this view's
        // bounds; for example, left 10 with padding 24 gives max(-14, 0) = 0.
        outRect.set(
                Math.max(mIconContainer.getLeft() - mClickPadding, 0),
                Math.max(mIconContainer.getTop() - mClickPadding, 0),
                Math.min(mIconContainer.getRight() + mClickPadding, getWidth()),
                Math.min(mIconContainer.getBottom() + mClickPadding, getHeight()));
    }
}
