/*
 * Draws a rounded snapshot of one recent task in the dock and launches that task when clicked.
 * bindTask fetches the thumbnail through ActivityManagerWrapper, and setThumbnail wraps it in a
 * BitmapShader. updateThumbnailDrawInfo then runs the rotation, scale and offset steps and turns
 * their results into the shader matrix that onDraw paints over a rounded background. onLayout
 * supplies the target rect and reruns the same chain. A task stack listener, registered only while
 * the view is attached, swaps in fresh snapshots for the bound task. Hover events drive spring
 * scale animations, and launchTask picks a small-window, freeform or recents launch path before
 * posting a TaskLaunchEvent.
 */
package com.miui.home.launcher.laptop.snapshot;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskThumbnailInfo;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.ActivityOptionsCompat;
import com.android.systemui.shared.recents.system.TaskStackChangeListener;
import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.util.SmallWindowConfig;
import com.miui.home.library.mirror.MirrorManagerCompat;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.recents.ForegroundTaskHelper;
import com.miui.home.recents.OverviewComponentObserver;
import com.miui.home.recents.ScreenPinnedHelper;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.TaskLaunchEvent;
import com.miui.home.recents.event.TaskLaunchEventInfo;
import com.miui.home.recents.util.BoostRtHelper;
import com.miui.home.recents.util.Utilities;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.launcher.utils.ActivityUtilsCompat;

import miui.app.ActivityOptionsExpose;

import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

public class DockAppSnapshotView extends View implements View.OnClickListener {
    /**
     * Scale the view shrinks to while the mouse button is down; the FOLDER constant is the scale
     * restored on release while the pointer still hovers, and it equals the 1.05 hover scale.
     */
    private static final float RECENT_TACH_SCREEN_ZOOM_OUT_SCALE = 0.96f;
    private static final float RECENT_TACH_SCREEN_ZOOM_OUT_SCALE_FOLDER = 1.05f;

    /**
     * Bound task, set only by setThumbnail once it gets a non-null thumbnail info; the snapshot
     * listener ignores callbacks and launchTask returns early while it is null.
     */
    private Task mTask;
    private TaskThumbnailInfo mThumbnailInfo;
    /**
     * Default display captured once; its rotation picks the rotation direction in updateRotation.
     */
    private final Display mDisplay;

    /**
     * Shader over the current thumbnail bitmap whose local matrix maps the bitmap into
     * mThumbnailDrawingRect; while it is null, onDraw paints only the background, with no 1 px
     * inset.
     */
    private BitmapShader mBitmapShader;
    private int mCornerRadius;
    /**
     * Background color read from resources; onDarkModeChanged reads it again so the fill follows
     * the current theme.
     */
    private int mBgColorForSmallWindow;

    private final Paint mDrawPaint = new Paint();
    private final Paint mBgFillPaint = new Paint();

    /**
     * Reused for every update; holds the geometry that the rotation, scale and offset steps derive
     * and that onDraw and the matrix step read.
     */
    private final BitmapShaderDrawInfo mBitmapShaderDrawInfo = new BitmapShaderDrawInfo();
    /**
     * Set from the left, top, right and bottom given to onLayout, so it is in the parent's
     * coordinates; its width and height are the area the thumbnail is fitted into.
     */
    private final Rect mTaskViewWithoutHeaderRect = new Rect();

    /**
     * Thumbnail area used for fitting: the whole bitmap, or the bitmap minus its scaled bottom
     * inset when the info carries insets.
     */
    private final Rect mThumbnailBitmapRect = new Rect();
    /**
     * Scale copied from the thumbnail info, used to convert the bottom inset into bitmap pixels.
     */
    private float mFullscreenThumbnailScale;
    private final Matrix mScaleMatrix = new Matrix();
    /**
     * Fraction of the view height, clamped to 0..1 by setTaskRatio, that the background and
     * thumbnail may cover in onDraw.
     */
    private float mTaskRatio = 1f;
    /**
     * Destination rect rebuilt on each onDraw from the offsets and the clamped scaled size.
     */
    private final RectF mThumbnailDrawingRect = new RectF();
    private IStateStyle mStateStyle;
    /**
     * True between hover enter and hover exit; onMouseUp reads it to pick the release scale.
     */
    private boolean isMouseOver;
    private AnimState mMouseOverState = null;
    private AnimState mMouseOutState = null;
    private AnimState mMouseDownState = null;
    private AnimConfig mMouseOverConfig = null;
    private AnimConfig mMouseOutConfig = null;
    private AnimConfig mMouseDownConfig = null;
    private AnimConfig mMouseUpConfig = null;

    /**
     * Forwards system snapshot updates to setThumbnail, but only for the task this view is bound
     * to; it is registered in onAttachedToWindow and removed in onDetachedFromWindow.
     */
    private final TaskStackChangeListener mTaskStackChangeListener = new TaskStackChangeListener() {
        @Override
        public void onTaskSnapshotChanged(int taskId, ThumbnailData snapshot) {
            // Nothing is bound yet, or the update belongs to another task.
            if (mTask == null || !mTask.isSameTaskFromId(taskId)) {
                return;
            }
            // A missing bitmap falls back to the white placeholder so the shader is never built
            // over null, while the new thumbnail info is still applied.
            if (snapshot.thumbnail == null) {
                setThumbnail(mTask, mDefaultThumbnail, snapshot.thumbnailInfo);
                return;
            }
            setThumbnail(mTask, snapshot.thumbnail, snapshot.thumbnailInfo);
        }
    };

    /**
     * Opaque 1x1 white bitmap used whenever the system returns no thumbnail; the clamp tile mode
     * stretches it over the whole drawing rect.
     */
    private final Bitmap mDefaultThumbnail;

    public DockAppSnapshotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DockAppSnapshotView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Sets up both paints, the display, the animation states and the placeholder bitmap; the
     * corner radius is loaded later, in onAttachedToWindow.
     */
    public DockAppSnapshotView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mBgColorForSmallWindow = getResources().getColor(R.color.laptop_snapshot_bg_color);
        mBgFillPaint.setAntiAlias(true);
        mBgFillPaint.setColor(mBgColorForSmallWindow);
        // Bitmap filtering smooths sampling when the shader matrix shrinks or rotates the
        // thumbnail.
        mDrawPaint.setFilterBitmap(true);
        mDrawPaint.setAntiAlias(true);
        mDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        initFolmeConfig();
        // The placeholder is filled white and marked opaque right after creation.
        mDefaultThumbnail = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        mDefaultThumbnail.setHasAlpha(false);
        mDefaultThumbnail.eraseColor(Color.WHITE);
    }

    /**
     * Builds the animation targets once: 1.05 on hover, 0.96 while pressed and 1.0 on exit; only
     * the release state is built per event, because its scale depends on the hover flag.
     */
    private void initFolmeConfig() {
        mStateStyle = Folme.useAt(this).state();
        mMouseOverState = new AnimState("MouseOver").add(ViewProperty.SCALE_X, 1.05f)
                .add(ViewProperty.SCALE_Y, 1.05f);
        mMouseOverConfig = new AnimConfig().setEase(FolmeEase.spring(0.99f, 0.4f));
        mMouseOutState = new AnimState("MouseOut").add(ViewProperty.SCALE_X, 1f)
                .add(ViewProperty.SCALE_Y, 1f);
        mMouseOutConfig = new AnimConfig().setEase(FolmeEase.spring(0.99f, 0.4f));
        mMouseDownState = new AnimState("MouseDown").add(ViewProperty.SCALE_X, RECENT_TACH_SCREEN_ZOOM_OUT_SCALE)
                .add(ViewProperty.SCALE_Y, RECENT_TACH_SCREEN_ZOOM_OUT_SCALE);
        mMouseDownConfig = new AnimConfig().setEase(FolmeEase.spring(1.0f, 0.25f));
        mMouseUpConfig = new AnimConfig().setEase(FolmeEase.spring(0.9f, 0.35f));
    }

    /**
     * Enter and exit update the hover flag before animating, and down and up are also handled; the
     * result of the superclass handler is still returned, so hover handling is not consumed here.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                isMouseOver = true;
                onMouseOver();
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                isMouseOver = false;
                onMouseOut();
                break;
            case MotionEvent.ACTION_DOWN:
                onMouseDown();
                break;
            case MotionEvent.ACTION_UP:
                onMouseUp();
                break;
            default:
                break;
        }
        return super.onHoverEvent(event);
    }

    private void onMouseOver() {
        MiuiHomeLog.log("DockAppSnapshotView", "onMouseOver");
        // Each handler cancels the running state animation first so the new spring starts from the
        // current scale instead of competing with a half-finished one.
        mStateStyle.cancel();
        mStateStyle.to(mMouseOverState, mMouseOverConfig);
    }

    private void onMouseOut() {
        MiuiHomeLog.log("DockAppSnapshotView", "onMouseOut");
        mStateStyle.cancel();
        mStateStyle.to(mMouseOutState, mMouseOutConfig);
    }

    private void onMouseDown() {
        MiuiHomeLog.log("DockAppSnapshotView", "onMouseDown");
        mStateStyle.cancel();
        mStateStyle.to(mMouseDownState, mMouseDownConfig);
    }

    private void onMouseUp() {
        MiuiHomeLog.log("DockAppSnapshotView", "onMouseUp");
        // Release returns to the hover size while the pointer is still over the view (1.05) and to
        // the resting size otherwise (1).
        float scale = isMouseOver ? RECENT_TACH_SCREEN_ZOOM_OUT_SCALE_FOLDER : 1;
        AnimState mouseUpState = new AnimState("MouseUP").add(ViewProperty.SCALE_X,
                scale).add(ViewProperty.SCALE_Y, scale);
        mStateStyle.cancel();
        mStateStyle.to(mouseUpState, mMouseUpConfig);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // touch feedback animation
        Folme.useAt(this).touch().handleTouchOf(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Record the new bounds, then rebuild the shader matrix, since the fit depends on this
        // rect's width and height.
        mTaskViewWithoutHeaderRect.set(left, top, right, bottom);
        updateThumbnailDrawInfo();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The radius is loaded on attach, so it stays 0 for any draw before the first attach.
        mCornerRadius = getResources().getDimensionPixelSize(R.dimen.dock_snapshot_radius);
        // Registration is paired with the unregister in onDetachedFromWindow, so a detached view
        // stops receiving snapshot updates.
        ActivityManagerWrapper.getInstance().registerTaskStackListener(mTaskStackChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ActivityManagerWrapper.getInstance().unregisterTaskStackListener(mTaskStackChangeListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background spans the full width, and its height is cut by mTaskRatio; for example, a
        // 300 px tall rect with ratio 0.5 gives 150 px.
        int originTaskBgWidth = mTaskViewWithoutHeaderRect.width();
        int originTaskBgHeight = (int) (mTaskViewWithoutHeaderRect.height() * mTaskRatio);
        // The scaled thumbnail is clamped to the background so it never draws outside it; the
        // matrix steps may have produced a larger overflowing size.
        int widthAfterScale = Math.min(originTaskBgWidth, mBitmapShaderDrawInfo.mWidthAfterRotationAndScale);
        int heightAfterScale = Math.min(originTaskBgHeight, mBitmapShaderDrawInfo.mHeightAfterRotationAndScale);

        mThumbnailDrawingRect.set(mBitmapShaderDrawInfo.mOffsetLeft,
                mBitmapShaderDrawInfo.mOffsetTop, mBitmapShaderDrawInfo.mOffsetLeft + widthAfterScale,
                mBitmapShaderDrawInfo.mOffsetTop + heightAfterScale);

        // Gaps of at most 2 px between background and thumbnail are removed by shrinking the
        // background; for example, width 400 and thumbnail width 398 give inset 2, so the
        // background becomes 398 wide and no thin strip of background color shows.
        int verticalInset = originTaskBgHeight - heightAfterScale;
        int horizontalInset = originTaskBgWidth - widthAfterScale;

        // Round draw thumbnail background
        if (Math.abs(horizontalInset) <= 2) {
            originTaskBgWidth -= horizontalInset;
        }
        if (Math.abs(verticalInset) <= 2) {
            originTaskBgHeight -= verticalInset;
        }
        // With a thumbnail present, the background is drawn 1 px in from each side; without one,
        // it fills the whole computed size.
        int strokeWid = mBitmapShader == null ? 0 : 1;
        canvas.drawRoundRect(strokeWid, strokeWid, originTaskBgWidth - strokeWid
                , originTaskBgHeight - strokeWid, mCornerRadius, mCornerRadius, mBgFillPaint);

        // Round draw thumbnail
        if (mBitmapShader != null) {
            // The shader's local matrix already places the bitmap, so the rect only clips it to a
            // rounded shape.
            mDrawPaint.setShader(mBitmapShader);
            canvas.drawRoundRect(mThumbnailDrawingRect, mCornerRadius, mCornerRadius, mDrawPaint);
        }
    }

    /**
     * Holds the results of updateRotation, updateScale and updateOffset, written in that order,
     * each step reading the previous one's fields; postTranslateToMatrix and onDraw read them
     * afterwards.
     */
    public static class BitmapShaderDrawInfo {

        private int mRotateDegree;
        private float mPivotX;
        private float mPivotY;

        private double mScale;
        private float mWidthAfterRotation;
        private float mHeightAfterRotation;

        private int mWidthAfterRotationAndScale;
        private int mHeightAfterRotationAndScale;

        private int mOffsetLeft;
        private int mOffsetTop;

        /**
         * Set to true on each update by updateThumbnailDrawInfoImpl.
         */
        public boolean isRecentContainerLandscape;

        /**
         * Dumps every derived value for logging.
         */
        @Override
        public String toString() {
            return "BitmapShaderDrawInfo{"
                + "mRotateDegree=" + mRotateDegree
                + ", mPivotX=" + mPivotX
                + ", mPivotY=" + mPivotY
                + ", mScale=" + mScale
                + ", mWidthAfterRotation=" + mWidthAfterRotation
                + ", mHeightAfterRotation=" + mHeightAfterRotation
                + ", mWidthAfterRotationAndScale=" + mWidthAfterRotationAndScale
                + ", mHeightAfterRotationAndScale=" + mHeightAfterRotationAndScale
                + ", mOffsetLeft=" + mOffsetLeft
                + ", mOffsetTop=" + mOffsetTop
                + '}';
        }
    }

    /**
     * Clamps the ratio to 0..1, so 1.3 becomes 1 and -0.2 becomes 0; an unchanged value skips the
     * redraw. Only invalidate is needed, because the ratio is applied in onDraw and not in the
     * shader matrix.
     */
    public void setTaskRatio(float ratio) {
        float originRatio = Math.max(0, Math.min(1, ratio));
        if (originRatio == mTaskRatio) {
            return;
        }
        mTaskRatio = originRatio;
        invalidate();
    }

    public float getTaskRatio() {
        return mTaskRatio;
    }

    /**
     * Fetches the thumbnail synchronously and substitutes the placeholder when it has no bitmap;
     * the content description is set even if setThumbnail rejects a null info and keeps the
     * previous task.
     */
    public void bindTask(Task task) {
        ThumbnailData data = ActivityManagerWrapper.getInstance().getTaskThumbnail(task.key);
        if (data.thumbnail == null) {
            setThumbnail(task, mDefaultThumbnail, data.thumbnailInfo);
        } else {
            setThumbnail(task, data.thumbnail, data.thumbnailInfo);
        }
        setContentDescription(task.titleDescription);
    }

    /**
     * With a null info, nothing changes and the previous task and shader stay bound; otherwise the
     * task, shader, info and fit rect are all replaced, then the matrix is rebuilt.
     */
    private void setThumbnail(Task task, Bitmap thumbnail, TaskThumbnailInfo thumbnailInfo) {
        if (thumbnailInfo == null) {
            MiuiHomeLog.error("DockAppSnapshotView", "setThumbnail thumbnailInfo is null, task = " + task);
            return;
        }
        mTask = task;
        mBitmapShader = new BitmapShader(thumbnail, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mThumbnailInfo = thumbnailInfo;
        mFullscreenThumbnailScale = mThumbnailInfo.scale;

        // The inset is in task pixels and is scaled into bitmap pixels before being cut off; for
        // example, a 1000 px tall bitmap with bottom inset 96 and scale 0.5 gives a fit height of
        // 1000 - 48 = 952.
        if (mThumbnailInfo.insets != null) {
            mThumbnailBitmapRect.set(0, 0, thumbnail.getWidth(),
                    (int) (thumbnail.getHeight() - mThumbnailInfo.insets.bottom * mFullscreenThumbnailScale));
        } else {
            mThumbnailBitmapRect.set(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
        }

        Log.d("DockAppSnapshotView", "setThumbnail, t=" + task +
                ", mThumbnailInfo=" + mThumbnailInfo + ", mThumbnailBitmapRect=" + mThumbnailBitmapRect);

        updateThumbnailDrawInfo();
    }

    /**
     * The matrix is rebuilt only once a task, shader and info are all present, but the view is
     * invalidated either way so layout changes still redraw the background.
     */
    private void updateThumbnailDrawInfo() {
        if (mTask != null && mBitmapShader != null && mThumbnailInfo != null) {
            updateThumbnailDrawInfoImpl(mTaskViewWithoutHeaderRect,
                    mBitmapShaderDrawInfo,
                    mScaleMatrix,
                    mBitmapShader,
                    mThumbnailInfo,
                    mThumbnailBitmapRect,
                    true);
        }
        invalidate();
    }

    /**
     * The order matters: rotation decides the swapped size, scale reads that size, offset reads
     * the scaled size, and the matrix then scales, rotates about the pivot and translates last.
     * The only caller passes isFullScreenStyle as true.
     */
    private void updateThumbnailDrawInfoImpl(Rect givenClipRect,
            BitmapShaderDrawInfo bitmapShaderDrawInfo,
            Matrix scaleMatrix,
            BitmapShader bitmapShader,
            TaskThumbnailInfo thumbnailInfo,
            Rect thumbnailBitmapRect,
            boolean isFullScreenStyle) {
        // 默认分屏电脑应该都是宽度大于高度的，否则当前有问题
        bitmapShaderDrawInfo.isRecentContainerLandscape = true;
        // Orientation recorded with the snapshot, not the current display orientation.
        boolean isLandscape =
                thumbnailInfo.screenOrientation == Configuration.ORIENTATION_LANDSCAPE;
        updateRotation(bitmapShaderDrawInfo, givenClipRect, thumbnailInfo, thumbnailBitmapRect, isFullScreenStyle,
                isLandscape);
        updateScale(bitmapShaderDrawInfo, givenClipRect, thumbnailInfo, thumbnailBitmapRect, isFullScreenStyle,
                isLandscape);
        updateOffset(bitmapShaderDrawInfo, givenClipRect);

        // The matrix is reset to identity before the scale, rotate and translate below are
        // posted onto it.
        if (mThumbnailInfo != null && mThumbnailInfo.insets != null) {
            scaleMatrix.setTranslate(0, 0);
        } else {
            scaleMatrix.reset();
        }

        // The scale is posted first, so the pivot and the translation are in scaled view pixels.
        scaleMatrix.postScale((float) bitmapShaderDrawInfo.mScale, (float) bitmapShaderDrawInfo.mScale);
        scaleMatrix
                .postRotate(bitmapShaderDrawInfo.mRotateDegree, bitmapShaderDrawInfo.mPivotX,
                        bitmapShaderDrawInfo.mPivotY);
        postTranslateToMatrix(isLandscape, scaleMatrix, bitmapShaderDrawInfo);

        // A failure to set the matrix is logged rather than thrown, so drawing still goes ahead.
        if (bitmapShader != null) {
            try {
                bitmapShader.setLocalMatrix(scaleMatrix);
            } catch (Exception e) {
                Log.w("DockAppSnapshotView", "updateThumbnailDrawInfo mBitmapShader.setLocalMatrix error", e);
            }
        }
    }

    /**
     * Picks 0, 90 or -90 degrees and a pivot, then records the thumbnail size after that rotation
     * for updateScale.
     */
    private void updateRotation(BitmapShaderDrawInfo bitmapShaderDrawInfo,
            Rect givenClipRect,
            TaskThumbnailInfo thumbnailInfo,
            Rect thumbnailBitmapRect,
            boolean isFullScreenStyle,
            boolean isLandscape) {
        // Center-layout thumbnails on rotatable devices, and fold large-screen mode, keep the
        // thumbnail unrotated.
        boolean isMultipleTasks = useCenterLayoutForThumbnail();
        if (isMultipleTasks && DeviceConfig.isRotatable()
                || Application.getInstance().isInFoldLargeScreenMode()) {
            // 大屏永远不需要旋转
            bitmapShaderDrawInfo.mRotateDegree = 0;
        } else {
            // Real rotation applies to non-freeform tasks and to freeform tasks without bounds; a
            // freeform task with bounds is only fitted, never rotated.
            boolean needRealRotate = !mTask.isFreeformTask() || mTask.bounds == null;
            // An empty target or an unknown task size leaves the thumbnail unrotated.
            if (givenClipRect.isEmpty() || (thumbnailInfo == null || thumbnailInfo.taskWidth == 0
                    || thumbnailInfo.taskHeight == 0)) {
                bitmapShaderDrawInfo.mRotateDegree = 0;
            } else if (needRealRotate) {
                // With isFullScreenStyle true, the XOR is true only for a snapshot captured in
                // portrait, so a landscape capture keeps 0 degrees.
                boolean useFullScreenThumbnailTransform = isLandscape ^ isFullScreenStyle;
                if (!useFullScreenThumbnailTransform) {
                    bitmapShaderDrawInfo.mRotateDegree = 0;
                } else {
                    // Full-screen style reads the live display rotation; any other style takes
                    // ROTATION_270 and so gets 90 degrees.
                    int display_rotation = isFullScreenStyle ? mDisplay.getRotation() : Surface.ROTATION_270;
                    // The pivot sits on the diagonal, so rotating a square of that size stays in
                    // place; for example, a 400x300 target gives pivot (150,150) for -90 degrees
                    // and (200,200) for 90 degrees.
                    if (isFullScreenStyle && display_rotation != Surface.ROTATION_270) {
                        bitmapShaderDrawInfo.mRotateDegree = -90;
                        bitmapShaderDrawInfo.mPivotX = bitmapShaderDrawInfo.mPivotY = (float) givenClipRect.height() / 2;
                    } else {
                        bitmapShaderDrawInfo.mRotateDegree = 90;
                        bitmapShaderDrawInfo.mPivotX = bitmapShaderDrawInfo.mPivotY = (float) givenClipRect.width() / 2;
                    }
                }
            }
        }

        // A quarter turn swaps the axes, so a 1080x2340 fit rect becomes 2340 wide and 1080 tall.
        boolean needRotate = bitmapShaderDrawInfo.mRotateDegree != 0;
        bitmapShaderDrawInfo.mWidthAfterRotation =
                needRotate ? thumbnailBitmapRect.height() : thumbnailBitmapRect.width();
        bitmapShaderDrawInfo.mHeightAfterRotation =
                needRotate ? thumbnailBitmapRect.width() : thumbnailBitmapRect.height();
    }

    /**
     * Freeform tasks with bounds are fitted wholly inside the target, while every other task is
     * either area-targeted (center layout) or made to cover the target on one axis.
     */
    private void updateScale(BitmapShaderDrawInfo bitmapShaderDrawInfo,
            Rect givenClipRect,
            TaskThumbnailInfo thumbnailInfo,
            Rect thumbnailBitmapRect,
            boolean isFullScreenStyle,
            boolean isLandscape) {
        boolean needRealRotate = !mTask.isFreeformTask() || mTask.bounds == null;
        // An empty target or an unknown task size gives scale 0 and returns before the scaled size
        // is written.
        if (givenClipRect.isEmpty() || (thumbnailInfo == null || thumbnailInfo.taskWidth == 0
                || thumbnailInfo.taskHeight == 0)) {
            bitmapShaderDrawInfo.mScale = 0f;
            return;
        }
        // Contain fit: the smaller ratio keeps the whole bitmap visible; for example, a 400x300
        // target and an 800x400 rect give 0.5 and 0.75, so the scale is 0.5 and the scaled size is
        // 400x200.
        if (!needRealRotate) {
            if ((thumbnailBitmapRect.width() == 0) || (thumbnailBitmapRect.height() == 0)) {
                bitmapShaderDrawInfo.mScale = 0f;
            } else {
                double scaleX = (double) givenClipRect.width() / thumbnailBitmapRect.width();
                double scaleY = (double) givenClipRect.height() / thumbnailBitmapRect.height();
                bitmapShaderDrawInfo.mScale = Math.min(scaleX, scaleY);
            }
            bitmapShaderDrawInfo.mWidthAfterRotationAndScale =
                    (int) (thumbnailBitmapRect.width() * bitmapShaderDrawInfo.mScale);
            bitmapShaderDrawInfo.mHeightAfterRotationAndScale =
                    (int) (thumbnailBitmapRect.height() * bitmapShaderDrawInfo.mScale);
        } else {
            if (bitmapShaderDrawInfo.mWidthAfterRotation == 0 || (bitmapShaderDrawInfo.mHeightAfterRotation == 0)) {
                bitmapShaderDrawInfo.mScale = 0f;
                return;
            }

            boolean isMultipleTasks = useCenterLayoutForThumbnail();
            // Split-screen thumbnails always take the width ratio, except on fold devices.
            final boolean useSplitScale = isSplitScreen() && !DeviceConfig.IS_FOLD_DEVICE;

            // The per-axis ratios compare the target against the size after rotation, not the raw
            // bitmap size.
            double scaleX = (double) 1 * givenClipRect.width() / bitmapShaderDrawInfo.mWidthAfterRotation;
            double scaleY = (double) 1 * givenClipRect.height() / bitmapShaderDrawInfo.mHeightAfterRotation;

            // Center layout aims at half the target area, with each side kept between 40% and 90%
            // of the target. Otherwise the larger ratio is used so the thumbnail covers the
            // target: for example, 400x300 against 1080x2340 gives 0.370 and 0.128, so the scaled
            // size is 400x866 and onDraw clamps the height.
            if (isMultipleTasks) {
                bitmapShaderDrawInfo.mScale = getScaleToTargetAreaWithLimits(
                        // 50% area target [min width=40%,max width=90%,min height=40%,max height=90%],
                        (int) (givenClipRect.width() * 0.4f),
                        (int) (givenClipRect.width() * 0.9f),
                        (int) (givenClipRect.height() * 0.4f),
                        (int) (givenClipRect.height() * 0.9f),
                        (int) (givenClipRect.width() * givenClipRect.height() * 0.5f),
                        (int) bitmapShaderDrawInfo.mWidthAfterRotation,
                        (int) bitmapShaderDrawInfo.mHeightAfterRotation);
            } else if (useSplitScale || scaleX > scaleY) {
                // 竖向尺寸大于横向尺寸，一般是竖屏。横向位移，实现左右对称，上下铺满
                bitmapShaderDrawInfo.mScale = scaleX;
            } else {
                // 横向尺寸大于竖向尺寸，一般是横屏。纵向位移，实现上下对称，左右铺满
                bitmapShaderDrawInfo.mScale = scaleY;
            }

            // Sizes are truncated to whole pixels, and onDraw and the offset steps use these ints.
            bitmapShaderDrawInfo.mWidthAfterRotationAndScale =
                    (int) (bitmapShaderDrawInfo.mWidthAfterRotation * bitmapShaderDrawInfo.mScale);
            bitmapShaderDrawInfo.mHeightAfterRotationAndScale =
                    (int) (bitmapShaderDrawInfo.mHeightAfterRotation * bitmapShaderDrawInfo.mScale);
            Log.d("DockAppSnapshotView", "updateThumbnailScale, t=" + mTask +
                    ", mThumbnailBitmapSizeAfterScaled=" + "(" + bitmapShaderDrawInfo.mWidthAfterRotationAndScale +
                    ", " + bitmapShaderDrawInfo.mHeightAfterRotationAndScale + ")");
        }
    }

    /**
     * Center layout centers the scaled thumbnail; for example, a 400x300 target and a 240x180
     * thumbnail give offsets 80 and 60. Otherwise the target is mTaskViewWithoutHeaderRect itself,
     * so both offsets come out as 0.
     */
    private void updateOffset(BitmapShaderDrawInfo bitmapShaderDrawInfo, Rect givenClipRect) {
        boolean isMultipleTasks = useCenterLayoutForThumbnail();
        if (isMultipleTasks) {
            bitmapShaderDrawInfo.mOffsetLeft =
                    (givenClipRect.width() - bitmapShaderDrawInfo.mWidthAfterRotationAndScale) / 2;
            bitmapShaderDrawInfo.mOffsetTop =
                    (givenClipRect.height() - bitmapShaderDrawInfo.mHeightAfterRotationAndScale) / 2;
        } else {
            bitmapShaderDrawInfo.mOffsetLeft = givenClipRect.left - mTaskViewWithoutHeaderRect.left;
            bitmapShaderDrawInfo.mOffsetTop = givenClipRect.top - mTaskViewWithoutHeaderRect.top;
        }
    }

    /**
     * Center clipping applies only on fold devices, and only to tasks that hold multiple tasks.
     */
    private boolean useCenterClipForThumbnail() {
        return DeviceConfig.IS_FOLD_DEVICE  && mTask != null && mTask.hasMultipleTasks();
    }

    /**
     * In laptop mode, any bound task that is not fullscreen is centered; outside laptop mode, only
     * freeform thumbnails are.
     */
    private boolean useCenterLayoutForThumbnail() {
        // windowing mode 1: fullscreen
        return LauncherModeController.isLaptopMode()
            ?  mTask != null && mTask.key.windowingMode != 1 : isFreeFormMode();
    }

    /**
     * Adds the final translation. When centered and rotated, the sign of one axis is flipped: X
     * for 90 degrees and Y for -90 degrees.
     */
    private void postTranslateToMatrix(boolean isLandscape,
            Matrix scaleMatrix,
            BitmapShaderDrawInfo bitmapShaderDrawInfo) {
        boolean clipForThumbnail = useCenterClipForThumbnail();
        boolean useCenterLayout = useCenterLayoutForThumbnail();

        int transMatrixWFlag = 1;
        int transMatrixHFlag = 1;
        if (clipForThumbnail || useCenterLayout) {
            transMatrixWFlag = bitmapShaderDrawInfo.mRotateDegree == 90 ? -1 : 1;
            transMatrixHFlag = bitmapShaderDrawInfo.mRotateDegree == -90 ? -1 : 1;
        }
        int transX = bitmapShaderDrawInfo.mOffsetLeft * transMatrixWFlag;
        int transY = bitmapShaderDrawInfo.mOffsetTop * transMatrixHFlag;
        // Centering applies in clip mode, or for landscape captures that do not use the
        // multiple-thumbnail form; only an axis that overflows the view is recentered.
        boolean shouldCenterTrans =
            clipForThumbnail || (isLandscape && !(mTask != null && mTask.useMultipleThumbnail()));
        if (shouldCenterTrans) {
            // For example, a view width of 400 and a scaled width of 500 give transX = (400 - 500)
            // / 2 = -50, so the overflow is split evenly; with the flag at -1, it becomes +50.
            if (bitmapShaderDrawInfo.mWidthAfterRotationAndScale > mTaskViewWithoutHeaderRect.width()) {
                transX = ((mTaskViewWithoutHeaderRect.width() - bitmapShaderDrawInfo.mWidthAfterRotationAndScale)
                        * transMatrixWFlag) / 2;
            }
            if (bitmapShaderDrawInfo.mHeightAfterRotationAndScale > mTaskViewWithoutHeaderRect.height()) {
                transY = ((mTaskViewWithoutHeaderRect.height() - bitmapShaderDrawInfo.mHeightAfterRotationAndScale)
                        * transMatrixHFlag) / 2;
            }
        }
        Log.d("DockAppSnapshotView", "updateThumbnailDrawInfo: " + transX + ", transY=" + transY);
        // Posted last, so the shift applies in view pixels after scaling and rotation.
        scaleMatrix.postTranslate(transX, transY);
    }

    /**
     * False until a thumbnail info has been set.
     */
    public boolean isFreeFormMode() {
        // window mode 5: freeform
        return mThumbnailInfo != null && mThumbnailInfo.mWindowMod == 5;
    }

    /**
     * False until a thumbnail info has been set; when true, updateScale uses the width ratio on
     * non-fold devices.
     */
    private boolean isSplitScreen() {
        return mThumbnailInfo != null && mThumbnailInfo.mWindowMod == 4;
    }

    /**
     * Returns a scale that keeps the aspect ratio, brings the area to targetArea and keeps both
     * sides within their limits. Because area = h * h * ratio, the target height is sqrt(area /
     * ratio), and the width limits become height limits by dividing by the ratio.
     */
    public static float getScaleToTargetAreaWithLimits(final int minWidth, final int maxWidth,
            final int minHeight, final int maxHeight, final int targetArea, final int nowWidth,
            final int nowHeight) {
        // A zero size would divide by zero in the ratio, so it yields scale 0.
        if (nowWidth == 0 || nowHeight == 0) {
            return 0f;
        }

        final float aspectRatio = (float) nowWidth / (float) nowHeight;
        float defineMinHeight = Math.max(minHeight, minWidth / aspectRatio);
        float defineMaxHeight = Math.min(maxHeight, maxWidth / aspectRatio);
        // 大于最大高度或者小于最小高度，说明宽高比不在预设范围中
        if (defineMaxHeight < defineMinHeight) {
            return defineMaxHeight / nowHeight;
        }

        // For example, a 1000x600 target gives limits 400..900 wide and 240..540 tall with
        // targetArea 300000. A 1600x900 thumbnail has ratio 1.778, height range 240..506.25 and
        // target height 410.8, so the scale is 0.456, about 730x411. A 1080x2340 thumbnail instead
        // gets min 866.7 above max 540, so the early branch returns 540 / 2340 = 0.231.
        float targetHeight = (float) Math.sqrt(targetArea / aspectRatio);
        // 高度限制
        if (targetHeight < defineMinHeight) {
            return defineMinHeight / nowHeight;
        } else if (targetHeight > defineMaxHeight) {
            return defineMaxHeight / nowHeight;
        }

        return targetHeight / nowHeight;
    }

    /**
     * Only adds the listener; passing false leaves an already set listener in place.
     */
    public void setEnableClick(boolean enableClick) {
        if (enableClick) {
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        View parent = (View) getParent();
        if (parent instanceof DockAppSnapshotLayout) {
            ((DockAppSnapshotLayout)parent).dismiss();
        }
        launchTask(true, false, true, false, true);
    }

    public void launchTask(boolean animate, boolean freezeRecents, boolean sendEvent,
            boolean pinAllowed, boolean forceForeground) {
        // Windowing mode 2 is passed as the default.
        launchTask(animate, freezeRecents, sendEvent, pinAllowed, forceForeground, 2);
    }

    public void launchTask(boolean animate,
            boolean freezeRecents,
            boolean sendEvent,
            boolean pinAllowed,
            boolean forceForeground,
            int windowMode) {
        // Not launched from pin, with rotation 0.
        launchTask(animate, freezeRecents, sendEvent, pinAllowed, forceForeground, false, windowMode, 0);
    }

    //此方法是启动APP
    public void launchTask(boolean animate,
            boolean freezeRecents,
            boolean sendEvent,
            boolean pinAllowed,
            boolean forceForeground,
            boolean fromPin,
            int windowMode,
            int rotation) {
        // Without a bound task, nothing launches.
        if (mTask == null) {
            return;
        }

        // The current rotation is stored as the last rotation before any launch path runs.
        DeviceConfig.setLastRotation(DeviceConfig.getRotation());

        // Base component package when the freeform manager is supported, otherwise top component;
        // either can be null.
        String topPkgName = getFreeFormPkgNameToLaunchFullScreen();

        Launcher launcher = Application.getLauncher();
        ActivityOptions options;
        boolean isHomeAndOverviewSame = OverviewComponentObserver.getInstance(getContext()).isHomeAndOverviewSame();
        // The animate flag selects the options: true gives a reveal from this view, false a custom
        // animation.
        options = getActivityOptions(launcher, animate, isHomeAndOverviewSame);

        // If the package is already shown in a small window, that window is brought forward
        // instead, and the method returns before the GPU boost, the mirror notice and the gesture
        // boost.
        if (checkIfNeedLaunchForegroundSmallWindow(mTask, topPkgName, mTask.key.id, mTask.key.isSupportMultipleTask())) {
            // When pinning is enabled and the launch comes from pin, windowing mode 1 is set on
            // the options.
            if (ScreenPinnedHelper.INSTANCE.isPinEnabled() && fromPin) {
                ActivityOptionsExpose.box(options).setLaunchWindowingMode(1);
            }
            if (SmallWindowConfig.hasShellFeature()) {
                sendLaunchTaskEvent(sendEvent, options);
            } else {
                // 小窗应用已在前台
                launchForegroundSmallWindow(mTask, topPkgName);
            }
            return;
        }
        CPUBooster.getInstance().boostGpuToMax(1000);

        // Applied to the same options object that every launch path below receives.
        if (freezeRecents) {
            ActivityOptionsCompat.setFreezeRecentTasksReordering(options);
        }

        // Three paths follow: the shell feature path, the pad remember-windows path, and the
        // default path through recents.
        if (SmallWindowConfig.hasShellFeature()) {
            launchTaskFromRecents(sendEvent, options, animate,
                    isHomeAndOverviewSame, launcher);
        } else if (Utilities.isUseRememberWindowsInPad()) {
            // On the remember-windows path, saved small windows are restored first. A freeform
            // task then starts as a freeform activity, and afterwards any other fullscreen task is
            // also brought to the foreground.
            if (forceForeground) {
                ForegroundTaskHelper.getInstance().startForegroundSmallWindows();
            }
            if (isFreeFormStartActivity(forceForeground)) {
                Log.d("DockAppSnapshotView", "launchTask: isFreeFormStartActivity");
                startFreeformActivity(topPkgName, mTask);
            } else {
                launchTaskFromRecents(sendEvent, options, animate, isHomeAndOverviewSame, launcher);
            }
            if (forceForeground && isFreeFormMode() && isStartOtherFullScreenTask()) {
                ForegroundTaskHelper.getInstance().startForegroundFullScreenActivity(options);
            }
        } else {
            launchTaskFromRecents(sendEvent, options, animate, isHomeAndOverviewSame, launcher);
        }
        // The options are passed as a bundle, or null when no options were built.
        MirrorManagerCompat.getInstance(getContext()).notifyStartActivityFromRecents(mTask.key.id,
                options == null ? null : options.toBundle());

        // The gesture boost runs only when the launcher exists and is in laptop mode.
        if (launcher != null && launcher.isLapTopMode()) {
            BoostRtHelper.getInstance().boostGesture(launcher.getRootView(), 1);
        }
    }

    private String getFreeFormPkgNameToLaunchFullScreen() {
        return SmallWindowConfig.isSupportFreeFormManager() ? getBasePackageName() : getTopPackageName();
    }

    /**
     * 点击recentTask时判断是否需要唤起后台已经在前台了的小窗
     * @param topPkgName key.pkgName有可能是不正确的，topPackageName是此时最上面的前台窗的包名
     */
    private boolean checkIfNeedLaunchForegroundSmallWindow(Task task, String topPkgName, int taskId, boolean isSupportMultipleTask) {
        // False for a null task or key before the small-window state is queried.
        return task != null && task.key != null && SmallWindowStateHelper.getInstance().isPkgInSmallWindowMode(topPkgName, task.key.userId, taskId, isSupportMultipleTask);
    }

    /**
     * Null when no task is bound or it has no top component.
     */
    public String getTopPackageName() {
        if (mTask != null && mTask.getTopComponent() != null) {
            return mTask.getTopComponent().getPackageName();
        }
        return null;
    }

    /**
     * Null when no task, key or base component is present.
     */
    public String getBasePackageName() {
        if (mTask != null && mTask.key != null && mTask.key.getComponent() != null) {
            return mTask.key.getComponent().getPackageName();
        }
        return null;
    }

    private ActivityOptions getActivityOptions(Launcher launcher, boolean isFromRecents, boolean isHomeAndOverviewSame) {
        ActivityOptions options;
        if (isFromRecents) {
            // When home and overview are the same and the launcher exists, the launcher's own
            // options are used with an empty rect; otherwise a local reveal is built.
            if (isHomeAndOverviewSame && launcher != null) {
                options = launcher.getActivityLaunchOptions(this, new Rect());
            } else {
                options = getActivityLaunchOptions(this);
            }
        } else {
            options = ActivityOptionsCompat.makeCustomAnimation(getContext());
        }
        return options;
    }

    /**
     * Reveals from the view's top-left corner over its full measured size, so the view must have
     * been measured for the animation to have size.
     */
    public ActivityOptions getActivityLaunchOptions(View v) {
        final int left = 0;
        final int top = 0;
        final int width = v.getMeasuredWidth();
        final int height = v.getMeasuredHeight();
        return ActivityOptions.makeClipRevealAnimation(v,
                left, top, width, height);
    }

    private void launchForegroundSmallWindow(Task task, String topPkgName) {
        // Pad devices that do not remember windows relaunch the small window from unpin; all
        // others move the task from freeform to fullscreen.
        if (com.miui.home.launcher.common.Utilities.isPadDevice() && !ForegroundTaskHelper.IS_NEED_REMEMBER) {
            SmallWindowStateHelper.getInstance().launchFreeformFromUnpin(
                getContext(), task.key.id, topPkgName, task.key.userId);
        } else {
            SmallWindowStateHelper.getInstance().launchFullScreenFromFreeform(
                getContext(), task.key.id, topPkgName, task.key.userId);
        }
    }

    private void startFreeformActivity(String packageName, Task task) {
        // A missing task, key or package name makes the call a no-op.
        if (task == null || task.key == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        // The start is asynchronous, and any exception from building the options or starting the
        // activity is logged, not thrown.
        try {
            ActivityOptions options = ActivityUtilsCompat.makeFreeformActivityOptions(getContext(), packageName);
            ActivityOptionsCompat.setSmallWindowRemberLaunch(options);
            ActivityManagerWrapper.getInstance().startActivityFromRecentsAsync(task.key, options, null, null, true);
            Log.d("DockAppSnapshotView", "startFreeformActivity: pkgName = " + packageName);
        } catch (Exception e) {
            Log.e("DockAppSnapshotView", "Failed to startFreeformActivity", e);
        }
    }

    private boolean isFreeFormStartActivity(boolean forceForeground) {
        // True only when the pad freeform manager is supported, the thumbnail is freeform and the
        // foreground is forced.
        return SmallWindowConfig.isSupportFreeFormManagerForPad() && isFreeFormMode() && forceForeground;
    }

    private boolean isStartOtherFullScreenTask() {
        // Reads mTask without a null check, so it relies on launchTask having returned early for a
        // null task.
        ActivityManager.RunningTaskInfo fullScreenTask = ForegroundTaskHelper.getInstance().getFullScreenTask();
        if (fullScreenTask == null) {
            return false;
        }
        // When the fullscreen task is this task, there is no other task to bring forward.
        if (fullScreenTask.taskId == mTask.key.id) {
            Log.d("DockAppSnapshotView", "startFullScreenActivity: is same package");
            return false;
        }
        return true;
    }

    private void launchTaskFromRecents(boolean sendEvent, ActivityOptions options, boolean isFromRecents,
            boolean isHomeAndOverviewSame, Launcher launcher) {
        // The launch itself is handed to StateManager as a TaskLaunchEvent rather than started
        // here.
        sendLaunchTaskEvent(sendEvent, options);
    }

    /**
     * The event carries the send flag, the options and the bound task's key, so mTask must be
     * non-null when it is called.
     */
    private void sendLaunchTaskEvent(boolean sendEvent, ActivityOptions options) {
        StateManager.Companion.getInstance().sendEvent(new TaskLaunchEvent(
            new TaskLaunchEventInfo(sendEvent, options, mTask.key)));
    }

    /**
     * Only the background color depends on the theme, so it is read again and the view redrawn;
     * the thumbnail matrix stays as it is.
     */
    public void onDarkModeChanged() {
        mBgColorForSmallWindow = getResources().getColor(R.color.laptop_snapshot_bg_color);
        mBgFillPaint.setColor(mBgColorForSmallWindow);
        invalidate();
    }
}
