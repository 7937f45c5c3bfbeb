/*
 * Chain of handlers: handleData runs this handler's processData on the shared bean list and
 * operation list, then passes both on, so each handler sees what earlier ones changed.
 */
package com.miui.home.launcher.laptop.data;

import android.content.ContentProviderOperation;

import java.util.List;

abstract class LaptopDataHandler {
    String TAG = "Launcher.LaptopDataHandler";
    private LaptopDataHandler nextHandler;

    abstract void processData(List<ItemInfoBean> itemInfoBeans, List<ContentProviderOperation> operations);

    void handleData(List<ItemInfoBean> itemInfoBeans, List<ContentProviderOperation> operations) {
        processData(itemInfoBeans, operations);
        if (nextHandler != null) {
            nextHandler.handleData(itemInfoBeans, operations);
        }
    }

    /**
     * Returns the handler just attached, not this one, so calls chain to build the sequence in
     * order.
     */
    LaptopDataHandler setNextHandler(LaptopDataHandler handler) {
        this.nextHandler = handler;
        return handler;
    }
}
