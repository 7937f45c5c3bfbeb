package com.miui.msa.internal.common.aidl;

import android.content.Context;
import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the ad SDK's remote call helper (not served): serves no ad, so the ad service is
 * never bound and every call answers null.
 */
public abstract class RemoteMethodInvoker<R, I extends IInterface> {
    public RemoteMethodInvoker(Context context, Class<I> interfaceClass) {
    }

    /** Makes the call on the bound service. */
    public abstract R innerInvoke(I service) throws RemoteException;

    /** Answers null: no ad service is reached. */
    public R invoke(Intent intent) {
        return null;
    }
}
