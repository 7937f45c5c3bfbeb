/*
 * Holds a screen's id, position index and attached tag; the constructor always starts it as not
 * new.
 */
package com.miui.home.model.api.layout;

public class LayoutScreenInfo {
    public long screenId;
    public int index;
    public Object tag;
    public boolean isNewScreen;

    public LayoutScreenInfo(long screenId, int index, Object tag) {
        this.screenId = screenId;
        this.index = index;
        this.tag = tag;
        isNewScreen = false;
    }
}
