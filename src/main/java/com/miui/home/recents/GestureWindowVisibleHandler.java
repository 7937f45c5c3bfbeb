/*
 * Contract for updating gesture window visibility; implementers must supply the three abstract
 * methods, while the broadcast and sysui-flag hooks default to false or nothing.
 */
package com.miui.home.recents;

public interface GestureWindowVisibleHandler {

    void updateGestureWindowVisible(String typeFrom);

    boolean isStatusBarExpansion();

    void updateGestureNotSystemUIWindowVisibilityHide();

    default boolean isInterceptBroadcast(String action){
        return false;
    }

    default void onSysUIFlagsChanged(long sysuiStateFlags){
    }

    default boolean useSysUiFlagsUpdateGestureWindowVisible(){
        return false;
    }
}
