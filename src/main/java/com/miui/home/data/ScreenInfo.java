/*
 * Mutable record of a screen's id, its order position and its type code.
 */
package com.miui.home.data;

public final class ScreenInfo {
    public long screenId;
    public int screenOrder;
    public int screenType;

    public ScreenInfo(long screenId, int screenOrder, int screenType) {
        this.screenId = screenId;
        this.screenOrder = screenOrder;
        this.screenType = screenType;
    }
}
