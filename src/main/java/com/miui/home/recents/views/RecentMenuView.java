package com.miui.home.recents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The overlay that holds a task card's menu in recents. While it shows, the stack view is told so
 * and doesn't scroll; removing it gives the stack back its touches.
 */
public class RecentMenuView extends FrameLayout {
    private static final long HIDE_ANIM_DURATION = 150;
    private TaskStackView mTaskStackView;
    private TaskView mTaskView;
    private boolean mIsShowing;

    public RecentMenuView(Context context) {
        this(context, null);
    }

    public RecentMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setTaskStackView(TaskStackView taskStackView) {
        mTaskStackView = taskStackView;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /** Shows the menu over the given task card. */
    public void showMenu(TaskView taskView) {
        mTaskView = taskView;
        mIsShowing = true;
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
        if (mTaskStackView != null) {
            mTaskStackView.setIsShowingMenu(true);
        }
    }

    public void removeMenu(boolean ignoreAnim) {
        removeMenu(ignoreAnim, false);
    }

    /** Hides the menu, at once or fading out. */
    public void removeMenu(boolean ignoreAnim, boolean fromTouchOutside) {
        if (!mIsShowing) {
            return;
        }
        mIsShowing = false;
        mTaskView = null;
        if (mTaskStackView != null) {
            mTaskStackView.setIsShowingMenu(false);
        }
        animate().cancel();
        if (ignoreAnim) {
            setVisibility(GONE);
        } else {
            animate().alpha(0f).setDuration(HIDE_ANIM_DURATION).withEndAction(() -> setVisibility(GONE)).start();
        }
    }

    /** The menu is placed for the old screen width; it closes. */
    public void onSmallestScreenWidthChanged() {
        removeMenu(true);
    }

    public void onDarkModeChange() {
        removeMenu(true);
    }
}
