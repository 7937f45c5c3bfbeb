package com.miui.window;

import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IMiuiEmbeddingWindow binder interface. */
public interface IMiuiEmbeddingWindow extends IInterface {
    int isPackageNeedAdaptCutout(String arg0) throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IMiuiEmbeddingWindow {
        public static final String DESCRIPTOR = "com.miui.window.IMiuiEmbeddingWindow";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IMiuiEmbeddingWindow asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiEmbeddingWindow ? (IMiuiEmbeddingWindow) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
