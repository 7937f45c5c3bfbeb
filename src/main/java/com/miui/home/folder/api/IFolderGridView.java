/*
 * Declares a folder grid's scroll, column and event-dispatch controls.
 */
package com.miui.home.folder.api;

import android.view.ViewGroup;

public interface IFolderGridView {

    boolean isIgnoreCancelEvent();

    void setIgnoreCancelEvent(boolean ignoreCancelEvent);

    /**
     * Casts this, so implementations must extend ViewGroup or this throws ClassCastException.
     */
    default ViewGroup getView() {
        return (ViewGroup) this;
    }

    void prepareRemoveItemAnimation();

    void setEventDispatchDisabled(boolean eventDispatchDisabled);

    int getNumColumns();

    void smoothScrollToPos(int pos);

    int computeVerticalScrollOffset();
}
