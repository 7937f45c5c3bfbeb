package com.miui.home.common.messages;

/**
 * Asks an overlay client to connect again; the direction names which overlay (1 feed, 2 search).
 */
public class OverlayReconnectMessage {
    private final int mDirection;

    public OverlayReconnectMessage(int direction) {
        mDirection = direction;
    }

    public int getDirection() {
        return mDirection;
    }
}
