/*
 * Extends Callbacks with add, remove, contains and size, so one object both receives the events
 * and manages other Callbacks.
 */
package com.miui.home.model.api;

public interface CallbacksManager extends Callbacks {
    void addCallbacks(Callbacks callbacks);

    boolean contains(Callbacks callbacks);

    void removeCallbacks(Callbacks callbacks);

    int size();
}
