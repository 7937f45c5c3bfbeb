package com.miui.home.recents;

import android.view.WindowManager;

import miuix.androidbasewidget.widget.CircleProgressBar;

/**
 * Starts the clean tip's animation: the memory ring empties, then {@link ClearTipEndListener} fills
 * it to the memory used after cleaning.
 */
class ClearTipRunnable implements Runnable {
    final RecentsReceiver receiver;
    final long freeAtFirst;
    final CircleProgressBar clearButton;
    final WindowManager windowManager;

    ClearTipRunnable(RecentsReceiver receiver, long freeAtFirst, CircleProgressBar clearButton,
            WindowManager windowManager) {
        this.receiver = receiver;
        this.freeAtFirst = freeAtFirst;
        this.clearButton = clearButton;
        this.windowManager = windowManager;
    }

    @Override
    public void run() {
        clearButton.setProgressByAnimator(0, new ClearTipEndListener(this));
    }
}
