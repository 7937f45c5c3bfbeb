/*
 * Abstract base for objects that track which workspace page or pages are current, and forward
 * resume, pause, detach and accessibility work to them. It keeps the workspace and launcher plus
 * the current index that subclasses read and update.
 */
package com.miui.home.launcher.common;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.gadget.Gadget;

import java.util.ArrayList;
import java.util.List;

/**
 * @see CurrentIndexMediatorImpl to know the implementation
 */
public abstract class CurrentIndexMediator {
    protected Workspace mWorkspace;
    protected BaseLauncher mLauncher;

    /**
     * Starts at -1 until a subclass sets an index.
     */
    protected int mCurrentScreenIndex = -1;

    public CurrentIndexMediator(Workspace workspace) {
        mWorkspace = workspace;
        // The launcher is captured once here and is not looked up again by this class.
        mLauncher = Application.getLauncher();
    }

    public abstract void onCreate();

    public abstract void updateIndex(int index, boolean needUpdate);

    public abstract void announceForAccessibilityIfNeed();

    public abstract List<Integer> getCurrentAllScreenIndex();

    public abstract List<Long> getCurrentAllScreenID();

    public abstract List<Integer> getAllIndexesOnScreen(int index);

    public abstract boolean isInCurrentScreen(int index);

    public abstract void setTmpGadgets(ArrayList<Gadget> list);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDetachedFromWindow();
}
