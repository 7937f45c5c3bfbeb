/*
 * Subscribes to the field-less load-finished event on the main thread and forwards it to an empty
 * hook that subclasses override.
 */
package com.miui.home.launcher.common.messages;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirstScreenLoadFinishedMessageHandler {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FirstScreenLoadFinishedMessage msg) {
        onFirstScreenLoadFinished();
    }

    protected void onFirstScreenLoadFinished() {}
}
