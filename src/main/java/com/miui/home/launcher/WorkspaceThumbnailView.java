/*
 * Shows one small thumbnail per workspace screen in a side-by-side strip that starts hidden;
 * tapping a thumbnail snaps the workspace to that screen. As a drop target, it maps a drag's x
 * position to a thumbnail and puts the dragged content in the first free 1x1 cell of that screen's
 * cell layout. loadThumbnails rebuilds the children from the workspace, so setResource must be
 * called first; onScreenSizeChanged sets mNeedReload so the next rebuild happens even when not
 * forced. Drag enter raises the border flag, and drag exit or drop start lowers it; dispatchDraw
 * outlines the current thumbnail only while the flag is raised.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragObject;

/**
 * The overview of the workspace's screens in small: one thumbnail a screen, the current one
 * outlined; tapping one goes to it, dropping an item on one moves the item to that screen.
 */
public class WorkspaceThumbnailView extends EditModeThumbnailView implements DropTarget {
    /**
     * Stroke paint for the outline around the current thumbnail, set up once in the constructor.
     */
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Workspace mWorkspace;
    private DragController mDragController;
    private boolean mShowBorderLine;
    /**
     * Starts true so the first loadThumbnails call builds the thumbnails even when the two screen
     * counts already match, for example both zero.
     */
    private boolean mNeedReload = true;

    public WorkspaceThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 2 dp in pixels: at density 3 the line is 6 px wide.
        mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(0xFFFFFFFF);
        // Stays hidden until shown; isShowing, and through it isDropEnabled, read this visibility.
        setVisibility(GONE);
    }

    public void setResource(Workspace workspace) {
        mWorkspace = workspace;
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Whether a snap to another screen must wait: while a drag or a scroll is in progress. */
    public boolean blockSnap() {
        // The drag controller may be unset, and then only scrolling blocks a snap.
        return isScrolling() || (mDragController != null && mDragController.isDragging());
    }

    /** Makes one thumbnail for each workspace screen, unless they are made already and not forced. */
    public void loadThumbnails(boolean force) {
        // Returns early when there is no workspace, or when nothing forces a rebuild and the
        // thumbnail count still equals the screen count; a change in screen count alone triggers a
        // rebuild even without force.
        if (mWorkspace == null || (!force && !mNeedReload && getScreenCount() == mWorkspace.getScreenCount())) {
            return;
        }
        // Old containers are dropped so the index captured by each click listener matches the new
        // screen order.
        removeAllScreens();
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            ThumbnailContainer container = new ThumbnailContainer(getContext(), null);
            // Copies the loop index into a final local so each lambda snaps to its own screen.
            final int index = i;
            container.setOnClickListener(v -> mWorkspace.snapToScreen(index));
            addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Renders each screen at workspace size times the scale ratio, floored at 1 px so an
            // unlaid workspace (width 0) never gives a zero size; with a ratio of 0.5, a 1080 px
            // wide workspace gives 540.
            container.setCellLayoutThumbnail(mWorkspace.getCellScreen(i),
                    Math.max(1, (int) (mWorkspace.getWidth() * Workspace.getScreenScaleRatio())),
                    Math.max(1, (int) (mWorkspace.getHeight() * Workspace.getScreenScaleRatio())), container);
        }
        // Highlights the thumbnail of the screen the workspace is on.
        setCurrentScreen(mWorkspace.getCurrentScreenIndex());
        // Cleared only after a full rebuild, so an early return keeps a pending reload.
        mNeedReload = false;
    }

    public void invalidateThumbnails() {
        for (int i = 0; i < getScreenCount(); i++) {
            getScreen(i).invalidate();
        }
    }

    /**
     * Drag enter sets this flag and drag exit or drop start clears it; invalidate makes
     * dispatchDraw add or remove the outline.
     */
    public void updateborderLine(boolean show) {
        mShowBorderLine = show;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View current = getCurrentScreen();
        // Drawn after the children so the outline lies on top of the thumbnail.
        if (mShowBorderLine && current != null) {
            canvas.drawRect(current.getLeft(), current.getTop(), current.getRight(), current.getBottom(), mBorderPaint);
        }
    }

    public void clearBlur() {
        updateEditModeThumbnailViewBlurMode(false);
    }

    public void onDarkModeChanged() {
        invalidateThumbnails();
    }

    public void onScreenSizeChanged() {
        // Marks the thumbnails stale instead of rebuilding now; the next loadThumbnails call
        // rebuilds even when not forced.
        mNeedReload = true;
        requestLayout();
    }

    // ---- drop target: dropping on a thumbnail moves the item to that screen ----

    private int getThumbnailIndexAt(IDragObject dragObject) {
        int[] location = new int[2];
        getLocationInWindow(location);
        // Converts the drag x from window coordinates to this view's content coordinates: a drag
        // at 500 over a view placed at 100 and scrolled by 300 gives 700.
        int x = dragObject.getX() - location[0] + getScrollX();
        // Only x is tested, and the first thumbnail whose left-inclusive, right-exclusive span
        // holds it wins; a point in a gap or past the ends gives -1.
        for (int i = 0; i < getScreenCount(); i++) {
            View screen = getScreen(i);
            if (x >= screen.getLeft() && x < screen.getRight()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isDropEnabled() {
        return isShowing() && mWorkspace != null;
    }

    @Override
    public boolean acceptDrop(IDragObject dragObject) {
        int index = getThumbnailIndexAt(dragObject);
        // Refuses a point outside every thumbnail and a screen whose layout is missing or full.
        CellLayout cellLayout = index < 0 ? null : mWorkspace.getCellLayout(index);
        return cellLayout != null && !cellLayout.isFull();
    }

    @Override
    public boolean onDrop(IDragObject dragObject) {
        int index = getThumbnailIndexAt(dragObject);
        // There is nothing to place without a target thumbnail or a drag view with content.
        if (index < 0 || dragObject.getDragView() == null || dragObject.getDragView().getContent() == null) {
            return false;
        }
        CellLayout cellLayout = mWorkspace.getCellLayout(index);
        // The item always takes a 1x1 span; null means no free cell, so the drop is refused.
        int[] cell = cellLayout.findFirstVacantArea(1, 1);
        if (cell == null) {
            return false;
        }
        // Places the item by the layout's screen id, not by the thumbnail index.
        mWorkspace.addInScreen(dragObject.getDragView().getContent(), cellLayout.getScreenId(), cell[0], cell[1], 1, 1);
        return true;
    }

    @Override
    public void onDropStart(IDragObject dragObject) {
        updateborderLine(false);
    }

    @Override
    public void onDropCompleted() {
        // Redraws the thumbnails so the newly placed item appears in them.
        invalidateThumbnails();
    }

    @Override
    public void onDragEnter(IDragObject dragObject) {
        updateborderLine(true);
    }

    @Override
    public void onDragOver(IDragObject dragObject) {
        int index = getThumbnailIndexAt(dragObject);
        // While hovering, the current thumbnail follows the pointer so the outline moves with it;
        // a repaint happens only when the index changes.
        if (index >= 0 && index != getCurrentScreenIndex()) {
            setCurrentScreen(index);
            invalidate();
        }
    }

    @Override
    public void onDragExit(IDragObject dragObject) {
        updateborderLine(false);
    }

    @Override
    public DropTarget getDropTargetDelegate(IDragObject dragObject) {
        return null;
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public OnDropAnnounce getOnDropAnnounce() {
        return null;
    }

    /** Makes the thumbnails of the screens as they are now. */
    @Override
    public void prepareToShow() {
        // Always forces a rebuild so the thumbnails show the screens as they are now, even when
        // the counts match.
        loadThumbnails(true);
    }

    @Override
    public void updateEditModeThumbnailViewBlurMode(boolean blur) {
        // Blurs with radius 25 on both axes, clamping at the edges; null removes the effect.
        setRenderEffect(blur ? android.graphics.RenderEffect.createBlurEffect(25f, 25f, android.graphics.Shader.TileMode.CLAMP) : null);
    }

    /** Told as the fold device's two-screen switch animation goes. */
    public interface FoldSwitchScreenAnimListener {
        void switchScreenInAnimEnd();

        void switchScreenOutAnimStart();

        void switchScreenAnimFinish();
    }
}
