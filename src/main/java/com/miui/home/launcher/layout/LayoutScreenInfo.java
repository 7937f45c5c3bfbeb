/*
 * Screen entry used as the key in the layout maps; index becomes screenOrder, and isNewScreen
 * (false by default) picks the kind of row SaveDtaHandler writes.
 */
package com.miui.home.launcher.layout;

public class LayoutScreenInfo {
    public long screenId;
    public int index;
    public Object tag;
    public boolean isNewScreen;

    public LayoutScreenInfo(long screenId, int index, Object tag) {
        this.screenId = screenId;
        this.index = index;
        this.tag = tag;
        this.isNewScreen = false;
    }
}
