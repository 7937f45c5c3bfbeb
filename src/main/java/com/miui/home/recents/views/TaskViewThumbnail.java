/*
 * Draws one recents card's thumbnail: an app bitmap painted through a BitmapShader into a rounded
 * rect, or a rounded path for split halves, below the card header, with layers for background
 * fill, split divider, cover and foreground tint. setThumbnail stores the bitmap and its
 * TaskThumbnailInfo. updateThumbnailDrawInfo then turns card size, orientation and window mode
 * into rotation, scale and offset in the shared BitmapShaderDrawInfo, and bakes them into the
 * shader's local matrix. onDraw only reads that state plus live values such as the parent
 * TaskView's fullscreen progress. Split cards use one view per half, chosen by mPosition, and each
 * half's bounds come from the task's split percentages.
 */
package com.miui.home.recents.views;

import static android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
import static android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewParent;
import android.view.WindowManager;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskThumbnailInfo;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ViewWrapper;
import com.android.wm.shell.util.StagedSplitBounds;
import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.GestureSoscController;
import com.miui.home.recents.OverviewComponentObserver;
import com.miui.home.recents.RecentsSoscController;
import com.miui.home.recents.TaskStackViewLayoutStyle;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.util.SpringAnimationImpl;
import com.miui.home.recents.util.SpringAnimationUtils;
import com.miui.home.recents.util.Utilities;
import com.miui.home.recents.util.WindowCornerRadiusUtil;

import java.util.Arrays;
import java.util.Optional;

/**
 * Works in two frames: mTaskViewWithoutHeaderRect covers the whole content area below the header,
 * and mSoscTaskViewRect covers this view's half of a split card. Each draw-info step is fed
 * whichever frame applies.
 */
public class TaskViewThumbnail extends View {

    /**
     * Spring driver bound to this view; reset cancels every spring on it before restoring the
     * transform values.
     */
    public SpringAnimationImpl mSpringAnimationImpl;

    /**
     * Content area in view coordinates. Its top is the header height and its right and bottom are
     * the card size last passed to onTaskViewSizeChanged.
     */
    @ViewDebug.ExportedProperty(category = "recents")
    private RectF mTaskViewWithoutHeaderRect = new RectF();

    // 分屏下TaskView在SOSC控制器中rect区域
    private RectF mSoscTaskViewRect = new RectF();

    //缩略图位图中需要绘制的区域
    @ViewDebug.ExportedProperty(category = "recents")
    private Rect mThumbnailBitmapRect = new Rect();

    //当前绘制缩略图的区域
    private RectF mThumbnailDrawingRect = new RectF();

    /**
     * Eight values as x/y pairs in Path.addRoundRect order: top-left, top-right, bottom-right,
     * bottom-left. initDrawPathValue refills them on every draw.
     */
    private float[] mThumbnailRadius = new float[8];

    /**
     * Outline used when the task has multiple tasks; drawThumbnail and the cover and fallback
     * layers use it instead of a single-radius rect.
     */
    private Path mThumbnailDrawingPath = new Path();
    /**
     * Same outline inset by one pixel on every side, so the fallback colour drawn under the bitmap
     * stays inside the bitmap's edge.
     */
    private Path mFakeBgDrawingPath = new Path();

    /**
     * Plain fill used behind or instead of the bitmap; updateBgColor picks it unless the thumbnail
     * is freeform.
     */
    private int mBgColor;
    /**
     * Fill used for freeform thumbnails; it falls back to mBgColor when no layout style is
     * available.
     */
    private int mBgColorForSmallWindow;
    /**
     * Element 0 is the outer card radius and element 1 the radius on the inner edges of split
     * halves. setCornerRadii stores the caller's array itself.
     */
    private int[] mCornerRadii = new int[2];

    /**
     * Reused for every draw-info update and reset before each use.
     */
    private Matrix mScaleMatrix = new Matrix();
    private Paint mDrawPaint = new Paint();
    private Paint mBgFillPaint = new Paint();
    private Paint mFgFillPaint = new Paint();
    /**
     * Non-null only after a valid setThumbnail; while it is null, onDraw paints just the
     * background fill over the slot.
     */
    private BitmapShader mBitmapShader;
    /**
     * Optional bitmap background for freeform gaps; it stays null when the layout style supplies
     * no bitmap.
     */
    private BitmapShader mBgForSmallWindow;
    /**
     * Painted over the thumbnail with the same shape for cover tasks, unless blur skipping is
     * forced.
     */
    private Paint mCoverPaint = new Paint();
    /**
     * When true, setThumbnail uses the sharp bitmap even for blur tasks; setForceSkipBlurThumbnail
     * only lets it become true in stack layout.
     */
    private boolean mForceSkipBlurThumbnail = false;
    /**
     * Metadata for the current bitmap: orientation, scale, insets, window mode and system UI
     * appearance. It is null after clearThumbnail.
     */
    @ViewDebug.ExportedProperty(category = "recents")
    private TaskThumbnailInfo mThumbnailInfo;
    private Task mTask;
    /**
     * Kept across setThumbnail calls that pass null; only clearThumbnail drops it.
     */
    private StagedSplitBounds mSplitBounds;

    /**
     * Both bitmaps are retained so setForceSkipBlurThumbnail can re-run setThumbnail and switch
     * the shader source.
     */
    private Bitmap mThumbnailBitmap = null;
    private Bitmap mBlurThumbnailBitmap = null;
    //extra bottom height needed for mTaskViewWithoutHeaderRect to match the screen aspect ratio
    private Rect mScaledInsets = new Rect();
    private Rect mRealInsets = new Rect();

    /**
     * Fraction of the content height drawn for single-task cards, always kept within 0 to 1.
     */
    private float mTaskRatio = 1f;

    /**
     * Copied from the thumbnail info; used to convert its bottom inset into bitmap pixels. It
     * holds 0.6 until the first valid thumbnail arrives.
     */
    @ViewDebug.ExportedProperty(category = "recents")
    private float mFullscreenThumbnailScale;

    /**
     * A single instance, updated in place and handed out by reference through
     * getBitmapShaderDrawInfo.
     */
    private final BitmapShaderDrawInfo mBitmapShaderDrawInfo = new BitmapShaderDrawInfo();

    /**
     * Used only when no recents container is available to report a rotation.
     */
    private Display mDisplay;
    /**
     * Which half of a split card this view draws: 0 is the first half, 1 the second. Single cards
     * keep 0.
     */
    private int mPosition = 0;

    //如果taskView是对开 则要绘制中间分割条颜色
    private Paint mSpacePaint = new Paint();
    /**
     * Divider alpha in the range 0 to 255.
     */
    private int mSpaceAlpha = 0;

    //前景色 绘制一个透明度的前景色
    private int mForegroundAlpha = 0;

    //宽度裁剪
    private boolean mEnableClipWidth = false;
    /**
     * Left-anchored clip of full height. It stays empty until setClipWidth runs.
     */
    private Rect mClipRect = new Rect(0, 0, 0, 0);

    public TaskViewThumbnail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskViewThumbnail(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Colours are read here once; onDarkModeChanged and bindToTask read them again later.
     * mFgFillPaint is black, and its alpha is set on every foreground draw.
     */
    public TaskViewThumbnail(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mDrawPaint.setFilterBitmap(true);
        mDrawPaint.setAntiAlias(true);
        mBgColor = getResources().getColor(R.color.recent_task_bg_color);
        // Must come after mBgColor is set, because getBgColorForSmallWindow returns mBgColor when
        // no layout style exists.
        mBgColorForSmallWindow = getBgColorForSmallWindow();
        mBgFillPaint.setAntiAlias(true);
        mCoverPaint.setColor(getResources().getColor(R.color.recent_thumbnail_cover_color));
        mCoverPaint.setAntiAlias(true);
        mSpacePaint.setAntiAlias(true);
        mSpacePaint.setColor(getResources().getColor(R.color.recent_thumbnail_divider_color));
        mFullscreenThumbnailScale = 0.6f;
        mFgFillPaint.setAntiAlias(true);
        mFgFillPaint.setColor(Color.BLACK);
        mDisplay = ((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        mSpringAnimationImpl = new SpringAnimationImpl(this);
    }

    //提供分屏中第二个缩略图的绘制区域
    public interface SecondaryBitmapShaderDrawInfoOwner{
        /**
         * Returns the other half's draw rect, in the same coordinates as mThumbnailDrawingRect, or
         * null. It is read only to span the divider between the halves.
         */
        RectF getSecondaryBitmapShaderDrawInfoRectF();
    }

    /**
     * Clamps before comparing, so 1.4 becomes 1 and -0.2 becomes 0, and it redraws only when the
     * stored value changes.
     */
    public void setTaskRatio(float ratio) {
        ratio = Math.max(0.f, Math.min(1.f, ratio));
        if (ratio != mTaskRatio) {
            mTaskRatio = ratio;
            invalidate();
        }
    }

    public float getTaskRatio() {
        return mTaskRatio;
    }

    public BitmapShaderDrawInfo getBitmapShaderDrawInfo() {
        return mBitmapShaderDrawInfo;
    }

    /**
     * Maps 0..1 to 0..255 and truncates, so 0.5 gives 127. Nothing is invalidated, so the value
     * shows on the next draw.
     */
    public void setSpaceAlpha(float alpha) {
        mSpaceAlpha = (int) (255 * Math.max(0, Math.min(1, alpha)));
    }

    /**
     * A layout style that forces the split divider overrides the stored alpha with full opacity.
     */
    public int getSpaceAlpha() {
        //分屏卡片额外逻辑
        TaskStackViewLayoutStyle taskStackViewLayoutStyle = Application.getLauncherApplication().getRecentsImpl().getTaskStackViewLayoutStyle();
        if (taskStackViewLayoutStyle != null && taskStackViewLayoutStyle.shouldForceShowSplitDivider()) {
                return 255;
        }
        return mSpaceAlpha;
    }

    /**
     * Takes a raw 0..255 value without clamping and applies it as mFgFillPaint's alpha.
     */
    public void setForegroundColorAlpha(int alpha) {
        if(mForegroundAlpha != alpha){
            mForegroundAlpha = alpha;
            invalidate();
        }
    }

    /**
     * For blur tasks the request counts only in stack layout; elsewhere it turns into false. When
     * the effective value changes, setThumbnail runs again on the retained bitmaps so the shader
     * switches between blurred and sharp. For tasks that are not blurred, the flag is reset
     * without a redraw.
     */
    public void setForceSkipBlurThumbnail(boolean forceSkip) {
        if (mTask != null && mTask.isBlurThumbnail()) {
            forceSkip = TaskStackViewLayoutStyle.isStackLayout() && forceSkip;
            if (mForceSkipBlurThumbnail != forceSkip) {
                mForceSkipBlurThumbnail = forceSkip;
                Log.d("TaskViewThumbnail", "setForceSkipBlurThumbnail " + forceSkip);
                setThumbnail(mThumbnailBitmap, mBlurThumbnailBitmap);
            }
        } else {
            mForceSkipBlurThumbnail = false;
        }
    }

    public int getForegroundColorAlpha() {
        return mForegroundAlpha;
    }

    /**
     * Any change in width or bottom triggers the update, not only a rotation. The order matters:
     * the rect comes first, then the insets, which read its size, then the draw info, which reads
     * the insets through mapSplitBoundsToTaskViewRect.
     */
    public void onTaskViewSizeChanged(int width, int height) {
        boolean orientationHasChanged = mTaskViewWithoutHeaderRect.width()
                != width;
        if (orientationHasChanged
                || mTaskViewWithoutHeaderRect.bottom != height) {
            mTaskViewWithoutHeaderRect.set(0f, getTaskViewHeaderHeight(),
                    (float) width,
                    (float) height);
            ViewWrapper.set(this, 0, 0, width, height);
            calculateInsets(isRecentsContainerLandscape());
            updateThumbnailDrawInfo();
        }
    }

    public void onDarkModeChanged() {
        updateDrawingPropertiesAndRequestDraw();
    }

    /**
     * Stores as the bottom inset the extra height the content needs to match the screen's aspect.
     * Screen size comes from the predicted half-split bounds, or from the device size oriented by
     * isNeedRotate. Example: for a 1080x2400 portrait screen with content 540x1100,
     * 2400*(540/1080) - 1100 gives 100. A content area taller than the screen ratio gives a
     * negative inset.
     */
    private void calculateInsets(boolean isLandscape) {
        int deviceHeightWithoutNav;
        int deviceWidthWithoutExtraPadding;
        if (RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode()) {
            deviceWidthWithoutExtraPadding = RecentsSoscController.getInstance().getRecentStateHelp().getPredictRecentsVisibleBound().width();
            deviceHeightWithoutNav = RecentsSoscController.getInstance().getRecentStateHelp().getPredictRecentsVisibleBound().height();
        } else if (!Utilities.isNeedRotate(isLandscape)) {
            deviceWidthWithoutExtraPadding = Math.min(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
            deviceHeightWithoutNav = Math.max(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
        } else {
            deviceWidthWithoutExtraPadding = Math.max(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
            deviceHeightWithoutNav = Math.min(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
        }

        int dockedGap = (int) (deviceHeightWithoutNav * (mTaskViewWithoutHeaderRect.width() / deviceWidthWithoutExtraPadding)
                - mTaskViewWithoutHeaderRect.height());
        mScaledInsets = new Rect(0, 0, 0, dockedGap);
    }

    /**
     * Sets the inset from externally supplied bounds: bounds height divided by scale, minus
     * content height times the parent TaskView's Y content scale (1 without a parent). Example:
     * 600/0.5 - 1100*1 gives 100.
     */
    public void calculateInsets(float scale, RectF contentBounds) {
        TaskView container = resolveTaskView();
        int dockedGap = (int) (contentBounds.height() / scale -
                (mTaskViewWithoutHeaderRect.height() * (container != null ? container.getContentScaleY() : 1f)));
        mScaledInsets = new Rect(0, 0, 0, dockedGap);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The Optional chain ends empty if the launcher, recents view or stack view is missing. In
     * that case, or when home and overview differ, the dimension resource is used.
     */
    public float getTaskViewHeaderHeight() {
        Optional<TaskStackLayoutAlgorithm> optional = Optional.ofNullable(Application.getLauncher())
                .map(BaseLauncher::getRecentsView)
                .map(RecentsView::getTaskStackView)
                .map(TaskStackView::getStackAlgorithm);

        if (OverviewComponentObserver.getInstance(getContext()).isHomeAndOverviewSame() && optional.isPresent()) {
            return optional.get().getRecentsTaskViewHeaderHeight();
        }

        return getContext().getResources().getDimension(R.dimen.recents_task_view_header_height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads the radii on every attach, replacing any array given earlier through
        // setCornerRadii.
        mCornerRadii = WindowCornerRadiusUtil.getTaskViewCornerRadii();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no TaskView ancestor the progress stays 1, so the full bottom inset is applied.
        float fullscreenProgress = 1f;
        TaskView container = resolveTaskView();
        if (container != null) {
            fullscreenProgress = container.getFullscreenProgress();
        }

        // The clip reaches below the view by the inset scaled with progress. Example: height 1000,
        // inset 100 and progress 0.5 clip at 1050.
        canvas.save();
        canvas.clipRect(0, 0, getWidth(),
                (float) getHeight() + (float) mScaledInsets.bottom * fullscreenProgress);
        // After this shift, y = 0 is the content top, matching offsets that updateOffset measures
        // from mTaskViewWithoutHeaderRect.top.
        canvas.translate(0.0F, getTaskViewHeaderHeight());

        // Split halves size themselves by their own half rect; single cards use the full content
        // rect.
        boolean splitTask = this.mTask != null && this.mTask.useMultipleThumbnail();
        float thumbnailWidth = splitTask ? mSoscTaskViewRect.width() : mTaskViewWithoutHeaderRect.width();
        float thumbnailHeight;

        if (splitTask) {
            thumbnailHeight = this.mSoscTaskViewRect.height();
        } else {
            // The int cast truncates, so 1100 * 0.55 draws 605 rows.
            thumbnailHeight = (int) (mTaskViewWithoutHeaderRect.height() * mTaskRatio);
        }

        // The drawn area never exceeds the slot or the scaled bitmap, whichever is smaller.
        float thumbnailDrawWidth = Math.min(thumbnailWidth,
                mBitmapShaderDrawInfo.mWidthAfterRotationAndScale);
        float thumbnailDrawHeight = Math.min(thumbnailHeight,
                mBitmapShaderDrawInfo.mHeightAfterRotationAndScale);

        // The inset extends the slot outside multi-window mode, except for halves that are stacked
        // vertically. Freeform thumbnails keep their draw height so the centred window keeps its
        // scaled size.
        if (!DeviceConfigs.isInMultiWindowMode() &&
                (!splitTask || !splitVerticallyInRecents(!mBitmapShaderDrawInfo.isRecentContainerLandscape))) {
            thumbnailHeight += ((float) mScaledInsets.bottom) * fullscreenProgress;
            if (!useCenterLayoutForThumbnail()) {
                thumbnailDrawHeight += ((float) mScaledInsets.bottom) * fullscreenProgress;
            }
        }

        mThumbnailDrawingRect.set(
                mBitmapShaderDrawInfo.mOffsetLeft,
                mBitmapShaderDrawInfo.mOffsetTop,
                mBitmapShaderDrawInfo.mOffsetLeft + thumbnailDrawWidth,
                mBitmapShaderDrawInfo.mOffsetTop + thumbnailDrawHeight
        );

        // The paths are built from the rect just set, so split halves get this frame's bounds and
        // corner radii.
        initDrawPathValue();

        // With no shader, or a scaled size of zero, the whole slot is filled with the background
        // paint in the card's shape.
        if (mBitmapShader == null || thumbnailDrawWidth <= 0 || thumbnailDrawHeight <= 0) {
            mThumbnailDrawingRect.set(mBitmapShaderDrawInfo.mOffsetLeft,
                    mBitmapShaderDrawInfo.mOffsetTop,
                    mBitmapShaderDrawInfo.mOffsetLeft + thumbnailWidth,
                    mBitmapShaderDrawInfo.mOffsetTop + thumbnailHeight);

            drawThumbnail(canvas, mBgFillPaint);
        } else {
            // Differences of 5 px or less are ignored. Larger ones widen the local size used for
            // the gap background. Example: slot 540 and bitmap 530 give a difference of 10, so the
            // background spans 540. Because of the min above, the differences are never negative.
            float widthDiff = thumbnailWidth - thumbnailDrawWidth;
            float heightDiff = thumbnailHeight - thumbnailDrawHeight;

            thumbnailDrawWidth = Math.abs(widthDiff) > 5 ? thumbnailWidth : thumbnailDrawWidth;
            thumbnailDrawHeight = Math.abs(heightDiff) > 5 ? thumbnailHeight : thumbnailDrawHeight;

            // Only single-thumbnail cards with a visible gap get this fill, using the freeform
            // bitmap shader when one is loaded. The shader is detached afterwards so later fills
            // with the same paint use the plain colour.
            if (mTask != null && !mTask.useMultipleThumbnail() && (widthDiff > 5 || heightDiff > 5)) {
                if (mBgForSmallWindow != null) {
                    mBgFillPaint.setShader(mBgForSmallWindow);
                }
                canvas.drawRoundRect(0, 0, thumbnailDrawWidth, thumbnailDrawHeight,
                        mCornerRadii[0], mCornerRadii[0], mBgFillPaint);
                mBgFillPaint.setShader(null);
            }

            // Layer order is divider, then the background inset by one pixel, then the bitmap on
            // top. A failure is logged, and the cover, foreground and restore below still run.
            try {
                drawSpaceBetweenSecondaryTaskViewThumbnail(canvas, splitTask, mThumbnailDrawingRect);
                drawFallbackBg(canvas, mBgFillPaint);
                drawThumbnail(canvas, mDrawPaint);
            } catch (Exception e) {
                Log.d("TaskViewThumbnail", "ondraw", e);
            }
        }

        // The cover reuses the thumbnail's shape, so it lines up exactly with the bitmap.
        if (mTask != null && mTask.isCoverThumbnail() && !mForceSkipBlurThumbnail) {
            drawThumbnail(canvas, mCoverPaint);
        }

        // Drawn last so the tint covers every other layer.
        if (isSupportForeground()) {
            drawForeground(canvas);
        }

        // Pairs with the save above, undoing the clip and the header shift.
        canvas.restore();
    }

    /**
     * 是否支持绘制前景色
     */
    private boolean isSupportForeground() {
        return getLayoutStyle().isSupportForeground();
    }

    /**
     * 获取任务样式
     */
    private TaskStackViewLayoutStyle getLayoutStyle() {
        return Application.getLauncherApplication().getRecentsImpl().getTaskStackViewLayoutStyle();
    }

    /**
     * Runs for single cards and for the second half only, over the full content rect. On a split
     * card the tint is therefore drawn once, by its second view, rather than once per half.
     */
    private void drawForeground(Canvas canvas) {
        if (mTask != null && (!mTask.hasMultipleTasks() || mPosition == 1)) {
            mFgFillPaint.setAlpha(mForegroundAlpha);
            float width = mTaskViewWithoutHeaderRect.width();
            float height = mTaskViewWithoutHeaderRect.height();
            int radius = mCornerRadii[0];
            canvas.drawRoundRect(0, 0, width, height, radius, radius, mFgFillPaint);
        }
    }

    /**
     * Split halves use the path with per-corner radii; other cards use one radius, the
     * small-window radius in freeform mode.
     */
    private void drawThumbnail(Canvas canvas, Paint paint) {
        if (mTask != null && mTask.hasMultipleTasks()) {
            canvas.drawPath(mThumbnailDrawingPath, paint);
        } else {
            int radius = isFreeFormMode() ?
                    WindowCornerRadiusUtil.getTaskViewSmallWindowCornerRadius() : mCornerRadii[0];
            canvas.drawRoundRect(mThumbnailDrawingRect, radius, radius, paint);
        }
    }

    /**
     * The same shape as drawThumbnail, one pixel smaller on every side.
     */
    private void drawFallbackBg(Canvas canvas, Paint paint) {
        if (mTask != null && mTask.hasMultipleTasks()) {
            canvas.drawPath(mFakeBgDrawingPath, paint);
        } else {
            int radius = isFreeFormMode() ?
                    WindowCornerRadiusUtil.getTaskViewSmallWindowCornerRadius() : mCornerRadii[0];
            canvas.drawRoundRect(mThumbnailDrawingRect.left + 1, mThumbnailDrawingRect.top + 1,
                    mThumbnailDrawingRect.right - 1, mThumbnailDrawingRect.bottom - 1,
                    radius, radius, paint);
        }
    }

    /**
     * Starts with every corner at the outer radius; for split halves the corners facing the other
     * half then switch to the inner radius.
     */
    private void initDrawPathValue() {
        Arrays.fill(mThumbnailRadius, mCornerRadii[0]);

        if (mTask != null && mTask.hasMultipleTasks()) {
            if (mPosition == 0) {
                setupFirstThumbnailRadii();
            } else {
                setupSecondThumbnailRadii();
            }
        }

        mThumbnailDrawingPath.reset();
        mThumbnailDrawingPath.addRoundRect(mThumbnailDrawingRect, mThumbnailRadius, Path.Direction.CW);

        mFakeBgDrawingPath.reset();
        mFakeBgDrawingPath.addRoundRect(mThumbnailDrawingRect.left + 1, mThumbnailDrawingRect.top + 1,
                mThumbnailDrawingRect.right - 1, mThumbnailDrawingRect.bottom - 1, mThumbnailRadius, Path.Direction.CW);
    }

    /**
     * Index 4-5 is bottom-right. A vertical split also sets bottom-left (6-7), and a side-by-side
     * split sets top-right (2-3), so the top or left half is rounded with the inner radius where
     * it meets the other half.
     */
    private void setupFirstThumbnailRadii() {
        mThumbnailRadius[4] = mThumbnailRadius[5] = mCornerRadii[1];
        if (isVerticalSplit()) {
            mThumbnailRadius[6] = mThumbnailRadius[7] = mCornerRadii[1];
        } else {
            mThumbnailRadius[2] = mThumbnailRadius[3] = mCornerRadii[1];
        }
    }

    /**
     * Mirrors the first half: top-left (0-1) always, plus top-right (2-3) when stacked or
     * bottom-left (6-7) when side by side.
     */
    private void setupSecondThumbnailRadii() {
        mThumbnailRadius[0] = mThumbnailRadius[1] = mCornerRadii[1];
        if (isVerticalSplit()) {
            mThumbnailRadius[2] = mThumbnailRadius[3] = mCornerRadii[1];
        } else {
            mThumbnailRadius[6] = mThumbnailRadius[7] = mCornerRadii[1];
        }
    }

    /**
     * Exact float comparison: true when this half spans the full content width, meaning the halves
     * are stacked. Before any split rect is mapped, the rect is empty, so the result is false
     * unless the content width is zero.
     */
    public boolean isVerticalSplit() {
        return mSoscTaskViewRect.right - mSoscTaskViewRect.left
                == mTaskViewWithoutHeaderRect.right - mTaskViewWithoutHeaderRect.left;
    }

    /**
     * Writes into element 0 of whatever array is held, so after setCornerRadii the caller's array
     * changes too.
     */
    public void setCornerRadius(int cornerRadius) {
        mCornerRadii[0] = cornerRadius;
        invalidate();
    }

    public void setCornerRadii(int[] cornerRadii) {
        mCornerRadii = cornerRadii;
        invalidate();
    }

    public int[] getCornerRadii() {
        return mCornerRadii;
    }

    /**
     * A clip is applied only when it is narrower than the view; otherwise null removes it. If
     * setClipWidth never ran, the clip rect is empty and enabling the clip hides the whole view.
     */
    public void setEnableClipWidth(boolean enableClipWidth) {
        if (mEnableClipWidth != enableClipWidth) {
            mEnableClipWidth = enableClipWidth;

            setClipBounds(mEnableClipWidth && mClipRect.width() < getWidth() ? mClipRect : null);
        }
    }

    /**
     * The width is truncated and capped at the view width. Example: 300.7 on a 500-wide view clips
     * to 300, while any width of 500 or more removes the clip.
     */
    public void setClipWidth(float width) {
        mClipRect.set(0, 0, Math.min((int) width, getWidth()), getHeight());
        if (mEnableClipWidth) {
            setClipBounds(mClipRect.width() < getWidth() ? mClipRect : null);
        }
    }

    public boolean isThumbnailBitmapLandscape() {
        return mThumbnailInfo != null && mThumbnailInfo.screenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Runs only for the first half of a split card with a positive alpha. It fills the gap between
     * the two half rects and extends one inner radius into each half so the rounded inner corners
     * show no seam. Example: first right 500, second left 520, radius 20 fill x from 480 to 540.
     * Matching tops with the second half to the right mean side by side; anything else is treated
     * as stacked.
     */
    private void drawSpaceBetweenSecondaryTaskViewThumbnail(Canvas canvas, boolean splitTask, RectF thubmnail) {
        if (!SoscSplitScreenController.getInstance().isSupportForDividerBg()) {
            return;
        }
        int spaceAlpha = getSpaceAlpha();
        if (spaceAlpha <= 0) {
            return;
        }
        // 如果使用split task view
        if (splitTask && mPosition == 0) {
            SecondaryBitmapShaderDrawInfoOwner secondaryBitmapShaderDrawInfoOwner = resolveTaskView();
            if (secondaryBitmapShaderDrawInfoOwner == null) {
                Log.i("TaskViewThumbnail", "onDraw: "
                        + secondaryBitmapShaderDrawInfoOwner
                        + " is not a SecondaryBitmapShaderDrawInfoOwner");
                return;
            }
            RectF secondaryBitmapRectF = secondaryBitmapShaderDrawInfoOwner.getSecondaryBitmapShaderDrawInfoRectF();
            if (secondaryBitmapRectF == null) {
                Log.i("TaskViewThumbnail", "onDraw: secondaryBitmapRectF = null");
                return;
            }
            boolean leftAndRight = thubmnail.top == secondaryBitmapRectF.top && secondaryBitmapRectF.left > thubmnail.left;
            mSpacePaint.setAlpha(spaceAlpha);
            float radius = 0;
            if (mCornerRadii != null && mCornerRadii.length >= 2) {
                radius = mCornerRadii[1];
            }
            if (leftAndRight) {
                float dividerLeft = thubmnail.right - radius;
                float dividerRight = secondaryBitmapRectF.left + radius;
                canvas.drawRect(dividerLeft, thubmnail.top, dividerRight, thubmnail.bottom, mSpacePaint);
            } else {
                float dividerTop = thubmnail.bottom - radius;
                float dividerBottom = secondaryBitmapRectF.top + radius;
                canvas.drawRect(thubmnail.left, dividerTop, thubmnail.right, dividerBottom, mSpacePaint);
            }
        }
    }

    /**
     * Returns the live rect; both calculateInsets overloads replace it with a new object, so a
     * held reference stops updating.
     */
    public Rect getInsets() {
        return mScaledInsets;
    }

    /**
     * Returns 0 when no thumbnail info is set. Otherwise the light or dark bits come from
     * appearance on newer releases and from the legacy visibility flags on older ones. Example: a
     * light status bar and a dark navigation bar give 4 | 2 = 6.
     */
    public int getSysUiStatusNavFlags() {
        int systemUiVisibility = 0;

        if (mThumbnailInfo != null) {
            // 状态栏: 4 浅色 / 8 深色; 导航栏: 1 浅色 / 2 深色
            int statusBarFlags = 4;
            int navBarFlags = 2;
            if (AndroidVersionUtils.ATLEAST_U) {
                if ((mThumbnailInfo.appearance & APPEARANCE_LIGHT_STATUS_BARS) == 0) {
                    statusBarFlags = 8;
                }

                if ((mThumbnailInfo.appearance & APPEARANCE_LIGHT_NAVIGATION_BARS) != 0) {
                    navBarFlags = 1;
                }
            } else {
                if ((mThumbnailInfo.systemUiVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0) {
                    statusBarFlags = 8;
                }

                if ((mThumbnailInfo.systemUiVisibility & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0) {
                    navBarFlags = 1;
                }
            }
            systemUiVisibility = statusBarFlags | navBarFlags;
            Log.e("TaskViewThumbnail","getSysUiStatusNavFlags,flags = " + systemUiVisibility);
        }

        return systemUiVisibility;
    }

    /**
     * Reuses the current info and split bounds, so it can only succeed after a full setThumbnail
     * has supplied the info.
     */
    public void setThumbnail(Bitmap thumbnail, Bitmap blurThumbnail) {
        setThumbnail(thumbnail, blurThumbnail, mThumbnailInfo, mSplitBounds);
    }

    /**
     * The data is accepted only when the bitmap exists, is not recycled, and the info is present
     * and not invalidated. The shader and info are stored before updateThumbnailDrawInfo, which
     * does nothing without both. On the other path an existing shader keeps the old image, and
     * only offsets and colour are refreshed. With no shader, clearThumbnail runs and also drops
     * the split bounds assigned just before it.
     */
    void setThumbnail(Bitmap thumbnail, Bitmap blurThumbnail, TaskThumbnailInfo thumbnailInfo, StagedSplitBounds splitBounds) {
        boolean isValid = thumbnail != null && !thumbnail.isRecycled();
        if (isValid && thumbnailInfo != null && !thumbnailInfo.isSnapshotInvalidate) {
            mThumbnailBitmap = thumbnail;
            mBlurThumbnailBitmap = blurThumbnail;
            Bitmap bitmap = thumbnail;
            if (mTask != null && mTask.isBlurThumbnail() && !mForceSkipBlurThumbnail &&
                    blurThumbnail != null) {
                bitmap = blurThumbnail;
            }
            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mDrawPaint.setShader(mBitmapShader);
            mThumbnailInfo = thumbnailInfo;
            mFullscreenThumbnailScale = mThumbnailInfo.scale;

            // The source rect trims the scaled bottom inset from the bitmap. Example: height 1440,
            // inset 120 and scale 0.6 keep 1440 - 72 = 1368 rows.
            if (mThumbnailInfo.insets == null || Utilities.isTaskStackViewIgnoreInset()) {
                mThumbnailBitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            } else {
                mThumbnailBitmapRect.set(0, 0, bitmap.getWidth(),
                        (int) (bitmap.getHeight() - mThumbnailInfo.insets.bottom * mFullscreenThumbnailScale));
            }
            Log.d("TaskViewThumbnail", "setThumbnail" +
                    ", t=" + mTask +
                    ", mThumbnailInfo=" + mThumbnailInfo +
                    ", mThumbnailBitmapRect=" + mThumbnailBitmapRect);
            if (splitBounds != null) {
                mSplitBounds = splitBounds;
            }
            updateThumbnailDrawInfo();
            reloadBgForSmallWindow();
        } else {
            Log.d("TaskViewThumbnail", "setThumbnail, invalid data" +
                    ", t=" + mTask +
                    ", bm=" + thumbnail +
                    ", bm isRecycled=" + (thumbnail != null && thumbnail.isRecycled()) +
                    ", thumbnailInfo=" + thumbnailInfo +
                    ", hasOldThumbnail=" + (mBitmapShader != null));
            if (splitBounds != null) {
                mSplitBounds = splitBounds;
            }
            updateBgFillDrawInfo();
            if (mBitmapShader == null) {
                clearThumbnail();
            }
            reloadBgForSmallWindow();
        }
    }

    /**
     * Lets the background fill land in the right slot when no bitmap is usable: it remaps the
     * split rect and offsets without touching rotation or scale.
     */
    private void updateBgFillDrawInfo() {
        mapSplitBoundsToTaskViewRect(!isRecentsContainerLandscape());
        if (mTask != null) {
            updateOffset(mBitmapShaderDrawInfo,
                    (mSplitBounds != null && mTask.useMultipleThumbnail())
                            ? mSoscTaskViewRect : mTaskViewWithoutHeaderRect);
        }
        updateBgColor();
        invalidate();
    }

    /**
     * 分屏下，根据 task 在分屏中所占的比例，算出该应用对应的 rect 区域 {@link #mSoscTaskViewRect}
     * 若第一个应用，则与卡片左上角对齐
     * 若第二个应用，则与卡片右下角对齐
     *
     * @param splitVertically 是否上下分屏 否则左右分屏
     */
    void mapSplitBoundsToTaskViewRect(boolean splitVertically) {
        // Example, stacked: content height 1100 with inset 100 gives 1200; a first-half percent of
        // 0.5 spans 600 from the top. A second-half percent of 0.5 gives 0.5*1200 - 100 = 500 up
        // from the bottom, so only the second half absorbs the inset. Side by side with width 540:
        // 0.4 ends the first half at left+216, and 0.6 starts the second half at right-324.
        StagedSplitBounds splitBounds = mSplitBounds;
        if (mTask == null || splitBounds == null) {
            return;
        }
        boolean isTouchingSingleRange = false;
        BaseRecentsImpl baseRecents = Application.getInstance().getRecentsImpl();
        if (baseRecents != null && baseRecents.getNavStubView() != null) {
            isTouchingSingleRange = baseRecents.getNavStubView().isTouchingSingleRange;
        }
        // 分屏在SOSC控制器中的倍率
        float scaleLeftBound = mTask.getLeftOrTopPercent(isTouchingSingleRange);
        float scaleRightBound = mTask.getRightOrBottomPercent(isTouchingSingleRange);
        // A stacked layout needs both the caller's orientation hint and a device that is neither
        // in fold large-screen mode nor a pad.
        if (splitVerticallyInRecents(splitVertically)) {
            if (mPosition == 0) {
                float newRight = scaleLeftBound *
                        (mTaskViewWithoutHeaderRect.height() + mScaledInsets.bottom);
                mSoscTaskViewRect.set(mTaskViewWithoutHeaderRect.left, mTaskViewWithoutHeaderRect.top,
                        mTaskViewWithoutHeaderRect.right, mTaskViewWithoutHeaderRect.top + newRight);
            } else {
                float newLeft = scaleRightBound *
                        (mTaskViewWithoutHeaderRect.height() + mScaledInsets.bottom) -
                        mScaledInsets.bottom;
                mSoscTaskViewRect.set(mTaskViewWithoutHeaderRect.left, mTaskViewWithoutHeaderRect.bottom - newLeft,
                        mTaskViewWithoutHeaderRect.right,
                        mTaskViewWithoutHeaderRect.bottom);
            }
        } else {
            if (mPosition == 0) {
                float newRight = scaleLeftBound *
                        mTaskViewWithoutHeaderRect.width();
                mSoscTaskViewRect.set(mTaskViewWithoutHeaderRect.left, mTaskViewWithoutHeaderRect.top,
                        mTaskViewWithoutHeaderRect.left + newRight, mTaskViewWithoutHeaderRect.bottom);
            } else {
                float newLeft = scaleRightBound *
                        mTaskViewWithoutHeaderRect.width();
                mSoscTaskViewRect.set(mTaskViewWithoutHeaderRect.right - newLeft,
                        mTaskViewWithoutHeaderRect.top,
                        mTaskViewWithoutHeaderRect.right, mTaskViewWithoutHeaderRect.bottom);
            }
        }
    }

    /**
     * Drops the bitmap, info, split bounds and small-window background without invalidating or
     * resetting the draw info; callers decide when to redraw.
     */
    public void clearThumbnail() {
        mBitmapShader = null;
        mSplitBounds = null;
        mDrawPaint.setShader(null);
        mThumbnailBitmapRect.setEmpty();
        mThumbnailInfo = null;
        mBgForSmallWindow = null;
        mThumbnailBitmap = null;
        mBlurThumbnailBitmap = null;
        mForceSkipBlurThumbnail = false;
    }

    void updateThumbnailPaintFilter() {
        invalidate();
    }

    /**
     * The order is required: updateScale reads the rotated size from updateRotation, and
     * updateOffset reads the scaled size from updateScale. The matrix scales, then rotates about
     * the pivot, then translates.
     */
    private void updateThumbnailDrawInfoImpl(RectF taskViewRect,
                                             BitmapShaderDrawInfo bitmapShaderDrawInfo,
                                             Matrix matrix, BitmapShader bitmapShader,
                                             TaskThumbnailInfo thumbnailInfo,
                                             Rect thumbnailBitmapRect,
                                             boolean isRecentsContainerLandscape) {
        bitmapShaderDrawInfo.isRecentContainerLandscape = isRecentsContainerLandscape;
        boolean isThumbnailBitmapLandscape = thumbnailInfo.screenOrientation == Configuration.ORIENTATION_LANDSCAPE;
        updateRotation(bitmapShaderDrawInfo, taskViewRect, thumbnailInfo, thumbnailBitmapRect,
                isRecentsContainerLandscape, isThumbnailBitmapLandscape);

        updateScale(bitmapShaderDrawInfo, taskViewRect, thumbnailInfo, thumbnailBitmapRect,
                isRecentsContainerLandscape, isThumbnailBitmapLandscape);
        updateOffset(bitmapShaderDrawInfo, taskViewRect);
        // The matrix is reset each time, so the post-operations never stack onto the previous
        // matrix.
        matrix.reset();
        // Scaling first puts the pivot, taken from the slot's size, in post-scale space. Example:
        // a -90 rotation about (300,300) on a 600-high slot maps bitmap x 0..600 to y 600..0,
        // which exactly fills the slot height.
        matrix.postScale(bitmapShaderDrawInfo.mScale, bitmapShaderDrawInfo.mScale);
        matrix.postRotate(bitmapShaderDrawInfo.mRotateDegree, bitmapShaderDrawInfo.mPivotX,
                bitmapShaderDrawInfo.mPivotY);
        postTranslateToMatrix(isThumbnailBitmapLandscape, matrix, bitmapShaderDrawInfo);
        // The shader may be null; a failure to set the matrix is logged and the old matrix stays
        // in effect.
        if (bitmapShader != null) {
            try {
                bitmapShader.setLocalMatrix(matrix);
            } catch (Exception e) {
                Log.w("TaskViewThumbnail", "updateThumbnailDrawInfo mBitmapShader.setLocalMatrix error", e);
            }
        }
    }

    /**
     * The split rect is remapped and a redraw requested every time, but full geometry is computed
     * only when task, shader and info all exist.
     */
    public void updateThumbnailDrawInfo() {
        boolean isRecentsContainerLandscape = isRecentsContainerLandscape();
        mapSplitBoundsToTaskViewRect(!isRecentsContainerLandscape);
        if (mTask != null && mBitmapShader != null && mThumbnailInfo != null) {
            updateThumbnailDrawInfoImpl((mSplitBounds != null && mTask.useMultipleThumbnail())
                            ? mSoscTaskViewRect : mTaskViewWithoutHeaderRect,
                    mBitmapShaderDrawInfo, mScaleMatrix, mBitmapShader,
                    mThumbnailInfo, mThumbnailBitmapRect, isRecentsContainerLandscape);
            updateBgColor();
        }
        invalidate();
    }

    /**
     * When home and overview are the same and recents stays portrait, the recents container's
     * rotation decides orientation; otherwise the app configuration does.
     */
    private boolean isRecentsContainerLandscape() {
        return (OverviewComponentObserver.getInstance(getContext()).isHomeAndOverviewSame()
                && DeviceConfig.isKeepRecentsViewPortrait() && Application.getLauncher() != null)
                ? RotationHelper.isLandscapeRotation(Application.getLauncher().getRecentsContainer().getRecentsRotation())
                : Utilities.getAppConfiguration(getContext()).orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 是否需要修改缩略图的Layout Gravity
     * 仅针对大折。
     */
    private boolean useCenterClipForThumbnail() {
        // True only on fold devices for cards holding multiple tasks.
        return DeviceTypeUtils.IS_FOLD_DEVICE && mTask != null && mTask.hasMultipleTasks();
    }

    /**
     * matrix平移
     */
    private void postTranslateToMatrix(boolean isBitmapLandscape, Matrix matrix,
                                       BitmapShaderDrawInfo bitmapShaderDrawInfo) {
        float drawTransX, drawTransY;
        boolean needMoveXForDocTask = useCenterClipForThumbnail();
        boolean useCenterLayoutForThumbnail = useCenterLayoutForThumbnail();

        // For fold multi-task or freeform thumbnails, a +90 rotation negates the X offset and a
        // -90 rotation negates the Y offset; otherwise offsets pass through unchanged.
        int leftScreenOrientation = 1;
        int topScreenOrientation = 1;
        if (needMoveXForDocTask || useCenterLayoutForThumbnail) {
            leftScreenOrientation = bitmapShaderDrawInfo.mRotateDegree == 90 ? -1 : 1;
            topScreenOrientation = bitmapShaderDrawInfo.mRotateDegree == -90 ? -1 : 1;
        }

        drawTransX = bitmapShaderDrawInfo.mOffsetLeft * leftScreenOrientation;
        drawTransY = bitmapShaderDrawInfo.mOffsetTop * topScreenOrientation;

        // 处理受split task view卡片宽度影响
        if (mTask != null && mTask.useMultipleThumbnail() && mPosition == 0) {
            // 图形经过旋转缩放后宽高与对应的rect宽高会有一定误差，所以这里取二者的差值作为drawTransX
            drawTransX += mSoscTaskViewRect.width() - bitmapShaderDrawInfo.mWidthAfterRotationAndScale;
        }

        // 垂直居中使用裁剪 利用左上角坐标系
        if (needCenterCut(bitmapShaderDrawInfo, isBitmapLandscape)) {
            // Centre crop: overflow beyond the content rect is split evenly. Example: 700 scaled
            // width in a 540 slot shifts by -80.
            if (bitmapShaderDrawInfo.mWidthAfterRotationAndScale > mTaskViewWithoutHeaderRect.width()) {
                drawTransX = (mTaskViewWithoutHeaderRect.width() - bitmapShaderDrawInfo.mWidthAfterRotationAndScale) * leftScreenOrientation / 2;
            }
            if (bitmapShaderDrawInfo.mHeightAfterRotationAndScale > mTaskViewWithoutHeaderRect.height()) {
                drawTransY = (mTaskViewWithoutHeaderRect.height() - bitmapShaderDrawInfo.mHeightAfterRotationAndScale) * topScreenOrientation / 2;
            }
            // 非大折设备，非竖屏时，需要修正
            if (needInsetsTranY(bitmapShaderDrawInfo, isBitmapLandscape)) {
                // The sign flips and half the inset is added. Example: 1300 scaled height in 1100
                // gives -100, which becomes 100 + 100*0.5 = 150 with a 100 inset.
                drawTransY = -drawTransY + mScaledInsets.bottom * 0.5f;
            }
        } else if (TaskStackViewLayoutStyle.isStackLayout()) {
            // 堆栈模式下垂直居中使用裁剪
            if (bitmapShaderDrawInfo.mHeightAfterRotationAndScale > mTaskViewWithoutHeaderRect.height()) {
                // Stack layout centres vertically only; the horizontal offset is left as computed
                // above.
                drawTransY = (mTaskViewWithoutHeaderRect.height() - bitmapShaderDrawInfo.mHeightAfterRotationAndScale) * topScreenOrientation / 2;
            }
            // 非大折设备，非竖屏时，需要修正
            if (needInsetsTranY(bitmapShaderDrawInfo, isBitmapLandscape)) {
                drawTransY = -drawTransY + mScaledInsets.bottom * 0.5f;
            }
        }

        Log.d("TaskViewThumbnail", "updateThumbnailDrawInfo: transX=" + drawTransX + ", transY=" + drawTransY);
        // Applied after scale and rotation, so the shift is in final card coordinates.
        matrix.postTranslate(drawTransX, drawTransY);
    }

    /**
     * True for a landscape bitmap in a single-thumbnail card, or whenever the inset correction
     * applies.
     */
    private boolean needCenterCut(BitmapShaderDrawInfo bitmapShaderDrawInfo, boolean isBitmapLandscape) {
        return (isBitmapLandscape && (mTask == null || !mTask.useMultipleThumbnail())) || needInsetsTranY(bitmapShaderDrawInfo, isBitmapLandscape);
    }

    /**
     * All six conditions must hold: landscape container, single task, portrait bitmap, not fold
     * large screen, not freeform, and scale at most 0.5.
     */
    private boolean needInsetsTranY(BitmapShaderDrawInfo bitmapShaderDrawInfo, boolean isBitmapLandscape) {
        return isRecentsContainerLandscape()
                && (mTask == null || !mTask.hasMultipleTasks())
                && !isBitmapLandscape
                && !DeviceConfigs.isInFoldDeviceLargeScreenMode(getContext())
                && !useCenterLayoutForThumbnail()
                && bitmapShaderDrawInfo.mScale <= 0.5f;
    }

    /**
     * Refreshes only the stored colour; the paint picks it up on the next updateBgColor.
     */
    public void updateBgColorForSmallWindow() {
        mBgColorForSmallWindow = getBgColorForSmallWindow();
    }

    private void updateBgColor() {
        if (useCenterLayoutForThumbnail()) {
            mBgFillPaint.setColor(mBgColorForSmallWindow);
        } else {
            mBgFillPaint.setColor(mBgColor);
        }
    }

    /**
     * Freeform on a rotatable device, or fold large-screen mode, never rotates. For a freeform
     * task with bounds and a valid slot, no branch assigns the degree, so the previous rotation
     * and pivot remain.
     */
    private void updateRotation(BitmapShaderDrawInfo bitmapShaderDrawInfo,
                                RectF thumbnailRect, TaskThumbnailInfo thumbnailInfo,
                                Rect thumbnailBitmapRect,
                                boolean isRecentsContainerLandscape,
                                boolean isThumbnailBitmapLandscape) {
        boolean iOnlyFullScreen = true;
        if ((useCenterLayoutForThumbnail() && DeviceConfigs.isRotatable()) ||
                Application.getInstance().isInFoldLargeScreenMode()) {
            // 悬浮窗模式或折叠大屏模式下不旋转
            bitmapShaderDrawInfo.mRotateDegree = 0;
        } else {
            if (mTask.isFreeformTask() && mTask.bounds != null) {
                iOnlyFullScreen = false;
            }
            if (thumbnailRect.isEmpty() || thumbnailInfo == null || thumbnailInfo.taskWidth == 0 || thumbnailInfo.taskHeight == 0) {
                //taskView尺寸为零不该旋转
                bitmapShaderDrawInfo.mRotateDegree = 0;
            } else if (iOnlyFullScreen) {
                // Rotates only when the container and bitmap orientations differ; the XOR is true
                // for exactly one landscape side.
                if (isRecentsContainerLandscape ^ isThumbnailBitmapLandscape) {
                    // A landscape container rotates -90 about half the slot height unless the
                    // recents rotation reads 3; every other mismatch rotates +90 about half the
                    // slot width.
                    if (isRecentsContainerLandscape && getRecentsRotation() != 3) {
                        bitmapShaderDrawInfo.mRotateDegree = -90;
                        bitmapShaderDrawInfo.mPivotX = bitmapShaderDrawInfo.mPivotY = thumbnailRect.height() / 2;
                    } else {
                        bitmapShaderDrawInfo.mRotateDegree = 90;
                        bitmapShaderDrawInfo.mPivotX = bitmapShaderDrawInfo.mPivotY = thumbnailRect.width() / 2;
                    }
                } else {
                    bitmapShaderDrawInfo.mRotateDegree = 0;
                }
            }
        }
        // A rotated bitmap swaps its sides, so a 1080x2400 source becomes 2400x1080.
        boolean isThumbnailRotated = bitmapShaderDrawInfo.mRotateDegree != 0;
        bitmapShaderDrawInfo.mWidthAfterRotation = isThumbnailRotated ? thumbnailBitmapRect.height() : thumbnailBitmapRect.width();
        bitmapShaderDrawInfo.mHeightAfterRotation = isThumbnailRotated ? thumbnailBitmapRect.width() : thumbnailBitmapRect.height();
    }

    /**
     * Falls back to the display's rotation when the launcher or its recents container is missing.
     */
    private int getRecentsRotation() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null && launcher.getRecentsContainer() != null) {
            return launcher.getRecentsContainer().getRecentsRotation();
        }
        return mDisplay.getRotation();
    }


    /**
     * The zero-size branches and the bounded-freeform branch do not update the scaled width and
     * height, so onDraw keeps reading the previous values there.
     */
    private void updateScale(BitmapShaderDrawInfo bitmapShaderDrawInfo,
                             RectF thumbnailRect, TaskThumbnailInfo thumbnailInfo,
                             Rect thumbnailBitmapRect,
                             boolean isRecentsContainerLandscape,
                             boolean isThumbnailBitmapLandscape) {

        boolean iOnlyFullScreen = true;
        if (mTask.isFreeformTask() && mTask.bounds != null) {
            iOnlyFullScreen = false;
        }
        if (thumbnailRect.isEmpty() || thumbnailInfo == null || thumbnailInfo.taskWidth == 0 || thumbnailInfo.taskHeight == 0) {
            bitmapShaderDrawInfo.mScale = 0f;
        } else if (iOnlyFullScreen) {
            if (bitmapShaderDrawInfo.mWidthAfterRotation == 0 || bitmapShaderDrawInfo.mHeightAfterRotation == 0) {
                bitmapShaderDrawInfo.mScale = 0f;
                return;
            }

            boolean useCenterLayoutForThumbnail = useCenterLayoutForThumbnail();
            // Split-screen thumbnails on non-fold devices always fit by width.
            boolean useRealLandscapeTaskRatioForThumbnail = isSplitScreen() && !DeviceTypeUtils.IS_FOLD_DEVICE;

            // Outside that case the larger scale wins so the slot is filled and the rest cropped.
            // Example: slot 540x1100 and rotated bitmap 1080x2400 give 0.5 and about 0.458; 0.5 is
            // chosen, giving 540x1200.
            float widthScale = (float) thumbnailRect.width()
                    / bitmapShaderDrawInfo.mWidthAfterRotation,
                    heightScale = (float) thumbnailRect.height()
                            / bitmapShaderDrawInfo.mHeightAfterRotation;
            // Freeform thumbnails are limited to 40%-90% of each slot side and at most half the
            // slot area.
            if (useCenterLayoutForThumbnail) {
                int smallWindowMinSizeWidth = (int) (0.4f * thumbnailRect.width());
                int smallWindowMaxSizeWidth = (int) (0.9f * thumbnailRect.width());
                int smallWindowMinSizeHeight = (int) (0.4f * thumbnailRect.height());
                int smallWindowMaxSizeHeight = (int) (0.9f * thumbnailRect.height());
                int smallWindowMaxSize = (int) (0.5f * thumbnailRect.width() * thumbnailRect.height());


                bitmapShaderDrawInfo.mScale = getScaleToTargetAreaWithLimits(smallWindowMinSizeWidth, smallWindowMaxSizeWidth, smallWindowMinSizeHeight,
                        smallWindowMaxSizeHeight, smallWindowMaxSize, (int) bitmapShaderDrawInfo.mWidthAfterRotation, (int) bitmapShaderDrawInfo.mHeightAfterRotation);
            } else if (!useRealLandscapeTaskRatioForThumbnail && widthScale <= heightScale) {
                // 非分屏时取较大的缩放比例铺满区域
                bitmapShaderDrawInfo.mScale = heightScale;
            } else {
                bitmapShaderDrawInfo.mScale = widthScale;
            }

            bitmapShaderDrawInfo.mWidthAfterRotationAndScale = bitmapShaderDrawInfo.mWidthAfterRotation * bitmapShaderDrawInfo.mScale;
            bitmapShaderDrawInfo.mHeightAfterRotationAndScale = bitmapShaderDrawInfo.mHeightAfterRotation * bitmapShaderDrawInfo.mScale;
            Log.d("TaskViewThumbnail", "updateThumbnailScale, t=" + mTask +
                    ", mThumbnailBitmapSizeAfterScaled=(" + bitmapShaderDrawInfo.mWidthAfterRotationAndScale +
                    ", " + bitmapShaderDrawInfo.mHeightAfterRotationAndScale + ")");
        } else {
            // Freeform tasks with bounds fit inside the slot using the unrotated source rect and
            // the smaller ratio.
            if (thumbnailBitmapRect.width() == 0 || thumbnailBitmapRect.height() == 0) {
                bitmapShaderDrawInfo.mScale = 0f;
            } else {
                bitmapShaderDrawInfo.mScale = Math.min((float) thumbnailRect.width() / thumbnailBitmapRect.width(),
                        (float) thumbnailRect.height() / thumbnailBitmapRect.height());
            }
        }
    }


    /**
     * Freeform centres the scaled bitmap in the slot, so slot 540 and scaled 300 give 120.
     * Otherwise the offset is the slot's position relative to the content top: zero for single
     * cards, and the half's shift for split halves.
     */
    private void updateOffset(BitmapShaderDrawInfo bitmapShaderDrawInfo, RectF thumbnailRect) {
        if (useCenterLayoutForThumbnail()) {
            bitmapShaderDrawInfo.mOffsetLeft = (thumbnailRect.width() - bitmapShaderDrawInfo.mWidthAfterRotationAndScale) / 2;
            bitmapShaderDrawInfo.mOffsetTop = (thumbnailRect.height() - bitmapShaderDrawInfo.mHeightAfterRotationAndScale) / 2;
        } else {
            bitmapShaderDrawInfo.mOffsetLeft = thumbnailRect.left;
            bitmapShaderDrawInfo.mOffsetTop = thumbnailRect.top - mTaskViewWithoutHeaderRect.top;
        }
    }

    @ViewDebug.ExportedProperty(category = "recents")
    private float mDimAlpha;

    public void setDimAlpha(float dimAlpha) {
        mDimAlpha = dimAlpha;
        updateThumbnailPaintFilter();
    }

    /**
     * The old thumbnail is cleared only when both tasks exist and their ids differ, so rebinding
     * the same task keeps its bitmap. The colours are then read again and a redraw requested.
     */
    void bindToTask(Task t, boolean isTaskViewVisible, int position) {
        if (mTask != null && t != null && mTask.key.id != t.key.id) {
            // bound to a different task, clear the old thumbnail first
            clearThumbnail();
        }
        mTask = t;
        mPosition = position;

        updateDrawingPropertiesAndRequestDraw();
    }

    /**
     * Drops the task before clearing, so later setThumbnail calls skip rotation and scale until a
     * new task is bound.
     */
    void unbindFromTask() {
        mTask = null;
        clearThumbnail();
    }

    /**
     * Springs are cancelled first so a running animation cannot write over the restored values.
     */
    public void reset() {
        SpringAnimationUtils.getInstance().cancelAllSpringAnimation(mSpringAnimationImpl);
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
        setCornerRadius(WindowCornerRadiusUtil.getTaskViewCornerRadius());
        setTaskRatio(1f);
        setSpaceAlpha(0f);
        setEnableClipWidth(false);
    }

    public SpringAnimationImpl getSpringAnimationImpl() {
        return mSpringAnimationImpl;
    }

    /**
     * Re-reads both colours from resources, which is how a dark-mode switch reaches the paints.
     */
    private void updateDrawingPropertiesAndRequestDraw() {
        mBgColor = getResources().getColor(R.color.recent_task_bg_color);
        mBgColorForSmallWindow = getBgColorForSmallWindow();
        updateBgColor();
        invalidate();
    }

    private int getBgColorForSmallWindow() {
        TaskStackViewLayoutStyle taskStackViewLayoutStyle = Application.getLauncherApplication().getRecentsImpl().getTaskStackViewLayoutStyle();
        if (taskStackViewLayoutStyle != null) {
            return taskStackViewLayoutStyle.getSmallWindowTaskViewBackgroundColor(getContext());
        }
        return mBgColor;
    }

    /**
     * A style without a background bitmap leaves any earlier shader in place.
     */
    private void reloadBgForSmallWindow() {
        TaskStackViewLayoutStyle taskStackViewLayoutStyle = Application.getLauncherApplication().getRecentsImpl().getTaskStackViewLayoutStyle();
        if (taskStackViewLayoutStyle != null) {
            Bitmap bitmap = taskStackViewLayoutStyle.
                    getSmallWindowTaskViewBackground(getContext());
            if (bitmap != null) {
                mBgForSmallWindow = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
        }
    }

    /**
     * 判断当前app是否以悬浮窗模式运行
     */
    private boolean useCenterLayoutForThumbnail() {
        return isFreeFormMode();
    }

    public boolean isFreeFormMode() {
        // 5: 悬浮窗模式
        return mThumbnailInfo != null && mThumbnailInfo.mWindowMod == 5;
    }

    /**
     * 判断当前app是否以分屏运行
     */
    private boolean isSplitScreen() {
        // 4: 分屏模式
        return mThumbnailInfo != null && mThumbnailInfo.mWindowMod == 4;
    }

    /**
     * Returns a scale that gives the bitmap the maximum area, kept within the side limits.
     * Example: limits from a 540x1100 slot and a 1080x2400 bitmap give a height range of 480..990,
     * and the area height sqrt(297000/0.45) is about 812, so the scale is about 0.338.
     */
    public static float getScaleToTargetAreaWithLimits(int smallWindowMinSizeWidth, int smallWindowMaxSizeWidth,
                                                       int smallWindowMinSizeHeight, int smallWindowMaxSizeHeight,
                                                       int smallWindowMaxSize, int w, int h) {
        if (w == 0 || h == 0) {
            return 0f;
        }
        float boundsAspectRatio = (1f * w) / h;
        float widthToOverflowMin = smallWindowMinSizeWidth / boundsAspectRatio;
        float widthToOverflowMax = smallWindowMaxSizeWidth / boundsAspectRatio;

        float minSize = Math.max(smallWindowMinSizeHeight, widthToOverflowMin);
        float maxSize = Math.min(smallWindowMaxSizeHeight, widthToOverflowMax);
        // When the limits conflict, the lower bound drops to the upper one, so the maximum wins.
        if (maxSize < minSize) {
            minSize = maxSize;
        }

        // Height that fits the max area, clamped to [minSize, maxSize]
        float heightForAreaLimit = (float) Math.sqrt(smallWindowMaxSize / boundsAspectRatio);
        if (heightForAreaLimit < minSize) {
            return minSize / h;
        } else if (heightForAreaLimit > maxSize) {
            return maxSize / h;
        }
        return heightForAreaLimit / h;
    }


    private boolean splitVerticallyInRecents(boolean splitVertically) {
        return !Application.getInstance().isInFoldLargeScreenMode()
                && !DeviceTypeUtils.isPadDevice()
                && splitVertically;
    }

    /**
     * The hit test uses strict bounds against this half's rect, so the caller's point must be in
     * the same coordinates. A touch inside launches the first task of the pair for position 0 and
     * the second for position 1, at the position chosen by the gesture controller.
     */
    public void soscStartTaskFromPair(float rootX, float rootY, Bundle options) {
        if (mSoscTaskViewRect == null) {
            return;
        }
        if (mTask == null || !mTask.hasMultipleTasks()) {
            return;
        }
        int position = GestureSoscController.getInstance().getLaunchHalfSplitTaskPosition();
        if (rootX < mSoscTaskViewRect.right && rootX > mSoscTaskViewRect.left && rootY > mSoscTaskViewRect.top && rootY < mSoscTaskViewRect.bottom) {
            if (mPosition == 0) {
                SoscSplitScreenController.getInstance().startTask(mTask.cti1Key.id, position, options);
            } else if (mPosition == 1) {
                SoscSplitScreenController.getInstance().startTask(mTask.cti2Key.id, position, options);
            }
        }
    }

    /**
     * Split cards report their half's size; other cards report the view size.
     */
    public float getRealWidth() {
        if (mTask == null || !mTask.hasMultipleTasks()) {
            return getWidth();
        }
        return mSoscTaskViewRect.width();
    }

    public float getRealHeight() {
        if (mTask == null || !mTask.hasMultipleTasks()) {
            return getHeight();
        }
        return mSoscTaskViewRect.height();
    }

    /**
     * substitute for findParentOfType
     *
     * @return TaskView parent
     */
    private TaskView resolveTaskView() {
        // Returns the nearest TaskView ancestor, or null when detached; onDraw calls it on every
        // frame.
        ViewParent p = getParent();
        while (p != null) {
            if (p instanceof TaskView) {
                return (TaskView) p;
            }
            p = p.getParent();
        }
        return null;
    }

    /**
     * Filled in place by updateRotation, updateScale and updateOffset in that order; the outer
     * class reads its private fields directly.
     */
    public static class BitmapShaderDrawInfo {
        /**
         * In the shown code this is always 0, 90 or -90.
         */
        private int mRotateDegree;
        private float mPivotX;
        private float mPivotY;
        /**
         * Zero when the slot or source size is empty; onDraw then falls back to the background
         * fill.
         */
        private float mScale;
        public boolean isRecentContainerLandscape;

        private float mWidthAfterRotation;    // 旋转后bitmap宽
        private float mHeightAfterRotation;   // 旋转后bitmap高
        /**
         * Scaled bitmap size; onDraw uses it to cap the draw rect and postTranslateToMatrix uses
         * it for centre cropping.
         */
        private float mWidthAfterRotationAndScale;
        private float mHeightAfterRotationAndScale;

        /**
         * Measured from the content top in single layout, or from the slot origin when centred for
         * freeform.
         */
        protected float mOffsetLeft;
        protected float mOffsetTop;

        @Override
        public String toString() {
            return "BitmapShaderDrawInfo{" +
                    "mRotateDegree=" + mRotateDegree +
                    ", mPivotX=" + mPivotX +
                    ", mPivotY=" + mPivotY +
                    ", mScale=" + mScale +
                    ", mWidthAfterRotation=" + mWidthAfterRotation +
                    ", mHeightAfterRotation=" + mHeightAfterRotation +
                    ", mWidthAfterRotationAndScale=" + mWidthAfterRotationAndScale +
                    ", mHeightAfterRotationAndScale=" + mHeightAfterRotationAndScale +
                    ", mOffsetLeft=" + mOffsetLeft +
                    ", mOffsetTop=" + mOffsetTop +
                    '}';
        }
    }
}
