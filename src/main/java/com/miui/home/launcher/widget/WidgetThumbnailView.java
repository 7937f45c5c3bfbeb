package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.dragdrop.DragSource;
import com.miui.home.launcher.DragController;

/**
 * The list of the widget picker, one row per widget group. A long press on a widget starts
 * dragging it onto the workspace; the "more" entry of a cell opens the widget's details.
 */
public class WidgetThumbnailView extends RecyclerView implements View.OnClickListener,
        View.OnLongClickListener, WidgetDetailsCallback {
    private final WidgetsVerticalAdapter mAdapter;
    private DragController mDragController;
    private DragSource mDragSource;
    private WidgetDetailsView mDetailsView;

    public WidgetThumbnailView(Context context) {
        this(context, null);
    }

    public WidgetThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mAdapter = new WidgetsVerticalAdapter(this);
        setAdapter(mAdapter);
    }

    /** Where widgets are dragged to, and the source the drags come from. */
    public void setDragController(DragController dragController, DragSource dragSource) {
        mDragController = dragController;
        mDragSource = dragSource;
    }

    /** The view that shows a widget's details in place of this list. */
    public void setDetailsView(WidgetDetailsView detailsView) {
        mDetailsView = detailsView;
        mDetailsView.setWidgetDetailsCallback(this);
    }

    /** Loads the widgets for the screen type and shows them from the top. */
    public void loadWidgets(int screenType) {
        mAdapter.setScreenType(screenType);
        mAdapter.initAllItems();
        mAdapter.notifyDataSetChanged();
        scrollToPosition(0);
    }

    @Override
    public void onClick(View v) {
        // A tap shows that the cell was hit; adding a widget takes a long press and a drag.
        v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
    }

    @Override
    public boolean onLongClick(View v) {
        if (mDragController == null || v.getTag() == null) {
            return false;
        }
        if (!mDragController.startDrag(v, false, mDragSource, 0)) {
            return false;
        }
        // The page gives way to the home screen, where the widget is dropped.
        com.miui.home.launcher.BaseLauncher.getLauncher(this).showWidgetsPreviewLayout(false);
        return true;
    }

    @Override
    public void onJumpClick(String description, String title, View detailsPreview, Drawable preview) {
        if (mDetailsView == null) {
            return;
        }
        mDetailsView.setDetailsView(description, title, detailsPreview, preview);
        mDetailsView.setVisibility(VISIBLE);
        setVisibility(INVISIBLE);
    }

    @Override
    public void onButtonClick() {
        closeDetails();
    }

    /** Goes back from the details to the list. */
    public void closeDetails() {
        if (mDetailsView != null) {
            mDetailsView.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
    }
}
