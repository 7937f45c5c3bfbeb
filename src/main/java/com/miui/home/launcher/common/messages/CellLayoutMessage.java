/*
 * Wraps a single int code given at construction and returned unchanged by getMessage.
 */
package com.miui.home.launcher.common.messages;

public class CellLayoutMessage {
    private int mMessage;

    public CellLayoutMessage(int whatMessage) {
        mMessage = whatMessage;
    }

    public int getMessage() {
        return mMessage;
    }
}
