/*
 * Immutable event holding a message resource id and two flags. The constructor's emptyToast
 * argument is stored in mEmpty.
 */
package com.miui.home.recents.messages;

public class AllTaskViewsDismissedEvent {
    public final int msgResId;
    public final boolean mEmpty;
    public final boolean mFromRemoveAllTask;

    public AllTaskViewsDismissedEvent(int msgResId, boolean emptyToast, boolean fromRemoveAllTask) {
        this.msgResId = msgResId;
        this.mEmpty = emptyToast;
        this.mFromRemoveAllTask = fromRemoveAllTask;
    }
}
