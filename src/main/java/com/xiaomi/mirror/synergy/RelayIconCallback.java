/*
 * Callback for relay icons: list updates, disabling with the affected components, relay completion
 * and errors, and icon visibility.
 */
package com.xiaomi.mirror.synergy;

import java.util.List;

public interface RelayIconCallback {
    void onIconListUpdate(List<RelayIconHelper.RelayIcon> relayIconList);

    void disableRelayIcon(boolean disable, List<String> disableRelayCpts);

    void onRelayComplete(int result);

    void onRelayError(int err, String message);

    void onIconShow();

    void onIconHide();
}
