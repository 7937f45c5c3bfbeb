/*
 * Launcher state that runs a bound folder opener when it is enabled. It reports the workspace's
 * and hotseat's current alpha as its targets, so entering it leaves them as they are. bind must
 * come before the state is enabled; open and close each run their callback at most once per bind
 * and then drop it. Nothing in this class calls close, so closing relies on outside callers.
 */
package com.miui.home.launcher.laptop;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;

public class LauncherFolderState extends LauncherState {
    private FolderOpener mOpener;
    private FolderCloser mCloser;

    public LauncherFolderState() {
        super(300, 0);
    }

    @Override
    public void onStateEnabled(Launcher launcher) {
        super.onStateEnabled(launcher);
        open();
    }

    @Override
    public float getWorkspaceAlpha(Launcher launcher) {
        // Returns the live alpha instead of a fixed value, so this state keeps whatever alpha the
        // workspace already has.
        return launcher.getWorkspace().getAlpha();
    }

    @Override
    public float getHotseatAlpha(Launcher launcher) {
        return launcher.getHotSeats().getAlpha();
    }

    /**
     * The opener is cleared even when it was null, so a second open does nothing until bind is
     * called again.
     */
    public void open() {
        if (mOpener != null) {
            mOpener.open();
        }
        mOpener = null;
    }

    /**
     * Passes the animation flag through to the closer, then drops it so repeated calls close only
     * once.
     */
    public void close(boolean animation) {
        if (mCloser != null) {
            mCloser.close(animation);
        }
        mCloser = null;
    }

    public void bind(FolderOpener opener, FolderCloser closer) {
        mOpener = opener;
        mCloser = closer;
    }

    public interface FolderOpener {
        void open();
    }

    public interface FolderCloser {
        void close(boolean animation);
    }
}
