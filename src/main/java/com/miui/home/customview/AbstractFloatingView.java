package com.miui.home.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miui.home.common.TouchController;

/**
 * A view that floats over the launcher's drag layer (a sheet, a folder picker): knows whether it is
 * open, closes itself, and lets the launcher find and close the open ones by type.
 */
public abstract class AbstractFloatingView extends LinearLayout implements TouchController {
    /** Every type; closeOpenViews with this closes them all. */
    public static final int TYPE_ALL = 0xFFFF;

    protected boolean mIsOpen;

    public AbstractFloatingView(Context context) {
        super(context);
    }

    public AbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public final void close(boolean animate) {
        animate &= isAttachedToWindow();
        handleClose(animate);
        mIsOpen = false;
    }

    /** Takes the view away, animated or not. */
    protected abstract void handleClose(boolean animate);

    /** Whether this view is of one of the types in the mask. */
    protected abstract boolean isOfType(int type);

    /** Back closes the view; true when it was handled. */
    public boolean onBackPressed() {
        close(true);
        return true;
    }

    /** The night mode changed; a view with colours of its own redraws. */
    public void onDarkModeChange() {
        invalidate();
    }

    /** The screen size changed; the view lays itself out again. */
    public void onScreenSizeChange() {
        requestLayout();
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return false;
    }

    /** The open floating view of one of the given types, or null. */
    public static AbstractFloatingView getOpenView(ViewGroup dragLayer, int type) {
        if (dragLayer == null) {
            return null;
        }
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView view = (AbstractFloatingView) child;
                if (view.isOfType(type) && view.isOpen()) {
                    return view;
                }
            }
        }
        return null;
    }

    public static AbstractFloatingView getTopOpenView(ViewGroup dragLayer) {
        return getOpenView(dragLayer, TYPE_ALL);
    }

    public static AbstractFloatingView getTopOpenViewWithType(ViewGroup dragLayer, int type) {
        return getOpenView(dragLayer, type);
    }

    /** Closes every open floating view of the given types. */
    public static void closeOpenViews(ViewGroup dragLayer, boolean animate, int type) {
        if (dragLayer == null) {
            return;
        }
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView view = (AbstractFloatingView) child;
                if (view.isOfType(type) && view.isOpen()) {
                    view.close(animate);
                }
            }
        }
    }

    public static void changeDarkMode(ViewGroup dragLayer) {
        forEachFloatingView(dragLayer, AbstractFloatingView::onDarkModeChange);
    }

    public static void changeScreenSize(ViewGroup dragLayer) {
        forEachFloatingView(dragLayer, AbstractFloatingView::onScreenSizeChange);
    }

    private static void forEachFloatingView(ViewGroup dragLayer, java.util.function.Consumer<AbstractFloatingView> action) {
        if (dragLayer == null) {
            return;
        }
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                action.accept((AbstractFloatingView) child);
            }
        }
    }
}
