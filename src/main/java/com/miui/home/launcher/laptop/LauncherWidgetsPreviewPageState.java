/*
 * Launcher state that runs a bound opener on entry and a bound closer on exit. Each callback is
 * dropped after one use, so a new bind is needed before the state can open or close the preview
 * page again.
 */
package com.miui.home.launcher.laptop;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;

public class LauncherWidgetsPreviewPageState extends LauncherState {
    private WidgetPreviewPageOpener mOpener;
    private WidgetPreviewPageCloser mCloser;

    public LauncherWidgetsPreviewPageState() {
        super(0, 0);
    }

    @Override
    public void onStateEnabled(Launcher launcher) {
        super.onStateEnabled(launcher);
        open();
    }

    @Override
    public void onExitState(Launcher launcher) {
        super.onExitState(launcher);
        close();
    }

    /**
     * Runs the opener once and then clears it; with nothing bound, entering the state has no
     * effect.
     */
    public void open() {
        if (mOpener != null) {
            mOpener.open();
        }
        mOpener = null;
    }

    /**
     * Runs the closer once and then clears it, so a direct call followed by onExitState closes
     * only once.
     */
    public void close() {
        if (mCloser != null) {
            mCloser.close();
        }
        mCloser = null;
    }

    public void bind(WidgetPreviewPageOpener opener, WidgetPreviewPageCloser closer) {
        mOpener = opener;
        mCloser = closer;
    }

    public interface WidgetPreviewPageOpener {
        void open();
    }

    public interface WidgetPreviewPageCloser {
        void close();
    }
}
