/*
 * Subscribes to EditModeChangedMessage on EventBus's main thread with an empty handler body, so
 * delivery causes no action.
 */
package com.miui.home.launcher.common.messages;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditStateChangedMessageHandler {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditModeChangedMessage message) {
    }
}
