package com.miui.home.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.launcher.BaseLauncher;

/**
 * A floating view that slides in over the drag layer; mContent is the part that moves. When it
 * has closed it takes itself out of its parent.
 */
public abstract class AbstractSlideInView extends AbstractFloatingView {
    protected final BaseLauncher mLauncher;
    protected View mContent;

    public AbstractSlideInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = BaseLauncher.getLauncher(context);
    }

    /** Ends the close: the view is no longer open and leaves its parent. */
    protected void onCloseComplete() {
        mIsOpen = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
