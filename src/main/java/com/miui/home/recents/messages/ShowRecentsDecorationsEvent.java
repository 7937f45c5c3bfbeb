/*
 * Message holding two decoration flags, both set once in the constructor; showDecoration() returns
 * the first.
 */
package com.miui.home.recents.messages;

public class ShowRecentsDecorationsEvent {
    private boolean mShowDecoration;
    private boolean mShowDecorationWithDelay;

    public boolean showDecoration() {
        return this.mShowDecoration;
    }

    public ShowRecentsDecorationsEvent(boolean showDecoration, boolean showDecorationWithDelay) {
        this.mShowDecoration = showDecoration;
        this.mShowDecorationWithDelay = showDecorationWithDelay;
    }
}
