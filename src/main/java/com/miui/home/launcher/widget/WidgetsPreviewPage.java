package com.miui.home.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.miui.home.R;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.launcher.DragController;

/**
 * The widget picker page of edit mode: the widget list and, in its place when asked, one widget's
 * details. Widgets dragged from it are added where they are dropped.
 */
public class WidgetsPreviewPage extends FrameLayout implements DragSource {
    private WidgetThumbnailView mThumbnailView;
    private DragController mDragController;

    public WidgetsPreviewPage(Context context) {
        this(context, null);
    }

    public WidgetsPreviewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbnailView = new WidgetThumbnailView(getContext());
        addView(mThumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WidgetDetailsView detailsView = (WidgetDetailsView) LayoutInflater.from(getContext())
                .inflate(R.layout.widget_details_view, this, false);
        addView(detailsView);
        mThumbnailView.setDetailsView(detailsView);
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
        mThumbnailView.setDragController(dragController, this);
    }

    /**
     * The page lies above the drag layer, so the finger that long-pressed a widget here keeps
     * sending its moves and lift to the page: once its drag has started they go on to the drag
     * controller (the page covers the drag layer's area).
     */
    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        return (mDragController != null && mDragController.isDragging()) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        if (mDragController != null && mDragController.isDragging()) {
            return mDragController.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    /** Loads the widgets that fit the current screen type. */
    public void setScreenType(int screenType) {
        mThumbnailView.loadWidgets(screenType);
    }

    /** Shows the list from its top again, with no details open. */
    public void resetAdapter() {
        mThumbnailView.closeDetails();
        mThumbnailView.scrollToPosition(0);
    }

    public void onExitAnimationStart() {
        mThumbnailView.closeDetails();
    }

    public void onExitAnimationEnd() {
        mThumbnailView.scrollToPosition(0);
    }

    @Override
    public void onDropBack(IDragObject dragObject) {
        mThumbnailView.closeDetails();
    }

    @Override
    public long getContainerId() {
        return -100L;
    }

    @Override
    public void onDragCompleted(DropTarget target, IDragObject dragObject) {
        mThumbnailView.closeDetails();
    }
}
