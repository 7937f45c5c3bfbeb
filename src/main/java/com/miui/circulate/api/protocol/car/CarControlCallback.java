/*
 * Receives the result code of a send to the car; -1 means the request never reached the service.
 */
package com.miui.circulate.api.protocol.car;

public interface CarControlCallback {
    void onSendDataCallback(int code);
}
