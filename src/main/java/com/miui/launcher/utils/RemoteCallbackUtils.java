/*
 * Sends a result Bundle to a callback passed as a plain Object, accepting only IRemoteCallback
 * instances.
 */
package com.miui.launcher.utils;

import android.os.Bundle;
import android.os.IRemoteCallback;
import android.os.RemoteException;

public class RemoteCallbackUtils {
    public static void sendResult(Object callback, Bundle result) throws RemoteException {
        if (callback instanceof IRemoteCallback) {
            ((IRemoteCallback) callback).sendResult(result);
        } else {
            // Any other type, including null, throws IllegalArgumentException instead of being
            // ignored.
            throw new IllegalArgumentException("Object is not an instance of IRemoteCallback");
        }
    }
}
