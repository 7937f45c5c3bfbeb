/*
 * Posted to the UI thread after a parse, to show either the update offer or the latest-version
 * message.
 */
package com.miui.mihome.versioncheck;

class ShowUpdateRunnable implements Runnable {

    final CheckUpdateTask task;

    ShowUpdateRunnable(CheckUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.onUpdateChecked();
    }

}
