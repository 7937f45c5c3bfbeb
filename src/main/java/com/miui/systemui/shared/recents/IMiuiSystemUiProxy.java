package com.miui.systemui.shared.recents;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.android.systemui.shared.recents.utilities.Utilities;

public interface IMiuiSystemUiProxy extends IInterface {
    /**
     * The descriptor's package depends on the platform version, and both ends must use the same
     * string or lookups by descriptor will not match.
     */
    static final String DESCRIPTOR = Utilities.atLeastAndroidW()
            ? "com.miui.systemui.shared.recents.IMiuiSystemUiProxy"
            : "com.android.systemui.shared.recents.IMiuiSystemUiProxy";

    static abstract class Stub extends Binder implements IMiuiSystemUiProxy {
        public static IMiuiSystemUiProxy asInterface(IBinder obj) {
            // A null binder yields null instead of a proxy.
            if (obj == null) {
                return null;
            }
            // A binder in this process registered under DESCRIPTOR is used directly, without a
            // proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMiuiSystemUiProxy) {
                return (IMiuiSystemUiProxy) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IMiuiSystemUiProxy {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
