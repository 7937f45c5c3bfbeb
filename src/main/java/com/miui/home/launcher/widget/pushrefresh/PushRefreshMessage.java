/*
 * Event object that wraps one PushRefreshBean so it can be posted on the event bus.
 */
package com.miui.home.launcher.widget.pushrefresh;

public class PushRefreshMessage {

    private PushRefreshBean mPushRefreshBean;

    public PushRefreshMessage(PushRefreshBean pushRefreshBean) {
        mPushRefreshBean = pushRefreshBean;
    }

    public PushRefreshBean getPushRefreshBean() {
        return mPushRefreshBean;
    }
}
