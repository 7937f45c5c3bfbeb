/*
 * Receives call relay events: an address update, a message, and a loss notice.
 */
package com.xiaomi.mirror.synergy;

public interface CallRelayListener {
    void onAddressUpdate(String address);

    void onMessage(String msg);

    void onLost();
}
