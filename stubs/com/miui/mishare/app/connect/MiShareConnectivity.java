package com.miui.mishare.app.connect;

import android.content.Context;

import com.miui.mishare.IScreenThrowListener;

/**
 * Stand-in for the share service's connection (not served): there is no share service and no
 * peer device, so it is never available, never binds and casts nothing.
 */
public class MiShareConnectivity {
    public MiShareConnectivity(Context context) {
    }

    public static boolean isAvailable(Context context) {
        return false;
    }

    /** No service to bind, so the callback is never called. */
    public void bind(ServiceBindCallBack callBack) {
    }

    public void reBindService() {
    }

    public void unbind() {
    }

    public boolean checkServiceBound() {
        return false;
    }

    /** No service to hold the listener. */
    public void registerScreenThrowListener(IScreenThrowListener listener) {
    }

    public void unregisterScreenThrowListener() {
    }

    /** No peer to cast to. */
    public void openScreenThrow() {
    }

    public void closeScreenThrow() {
    }

    /** Told when the share service is bound or lost. */
    public interface ServiceBindCallBack {
        void onServiceBound();

        void onServiceUnBound();
    }
}
