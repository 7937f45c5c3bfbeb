/*
 * Receives LoadingFinishMessage events from EventBus on the main thread and forwards each one to
 * onLoadingFinished.
 */
package com.miui.home.launcher.common.messages;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadingFinishMessageHandler {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadingFinishMessage message) {
        onLoadingFinished();
    }

    /**
     * Empty by default, so a plain instance ignores the event; subclasses supply the behavior by
     * overriding.
     */
    protected void onLoadingFinished() {
    }
}
