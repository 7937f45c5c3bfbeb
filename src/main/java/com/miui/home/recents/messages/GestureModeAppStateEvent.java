/*
 * Message carrying three booleans fixed at construction: isStarted, isHalfMode and toRecent.
 * isStarted and isHalfMode have getters, and toString prints all three, for example for logging.
 */
package com.miui.home.recents.messages;

public class GestureModeAppStateEvent {
    private boolean isHalfMode;
    private boolean isStarted;
    private boolean toRecent;

    public GestureModeAppStateEvent(boolean isStarted, boolean isHalfMode, boolean toRecent) {
        this.isStarted = isStarted;
        this.isHalfMode = isHalfMode;
        this.toRecent = toRecent;
    }

    /**
     * The two-argument form delegates to the full constructor with toRecent set to false.
     */
    public GestureModeAppStateEvent(boolean isStarted, boolean isHalfMode) {
        this(isStarted, isHalfMode, false);
    }

    public boolean isStarted() {
        return this.isStarted;
    }

    public boolean isHalfMode() {
        return this.isHalfMode;
    }

    @Override
    public String toString() {
        return "GestureModeAppStateEvent{isStarted=" + this.isStarted + ", isHalfMode=" + this.isHalfMode + ", toRecent=" + this.toRecent + '}';
    }
}
