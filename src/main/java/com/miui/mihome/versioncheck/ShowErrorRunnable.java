/*
 * Posted to the UI thread when nothing was parsed, to switch the screen to the retry message.
 */
package com.miui.mihome.versioncheck;

class ShowErrorRunnable implements Runnable {

    final CheckUpdateTask task;

    ShowErrorRunnable(CheckUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.showRetryState();
    }

}
