/*
 * Acts as a process-wide, lazily created client of the "miui.downscale" system service that
 * reports whether downscaling is enabled, asking the service once and caching the answer.
 */
package android.downscale;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Slog;

public class MiuiDownscaleManager {
    private static final String TAG = "MiuiDownscaleManager";

    private static volatile MiuiDownscaleManager S_INSTANCE = null;
    private static final Object M_LOCK = new Object();

    private IMiuiDownscale mRemote;
    private Boolean mDownscaleEnable = null;

    public static MiuiDownscaleManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (S_INSTANCE == null) {
            synchronized (M_LOCK) {
                if (S_INSTANCE == null) {
                    S_INSTANCE = new MiuiDownscaleManager();
                }
            }
        }
        return S_INSTANCE;
    }

    public MiuiDownscaleManager() {
        // mRemote is null when the service is not registered, and isDownscaleEnable then reports
        // false.
        mRemote = IMiuiDownscale.Stub.asInterface(
                ServiceManager.getService("miui.downscale"));
    }

    public boolean isDownscaleEnable() {
        // The first answer is cached: a failed remote call or a missing service is stored as false
        // and is not retried.
        if (mDownscaleEnable == null) {
            if (mRemote != null) {
                try {
                    mDownscaleEnable = mRemote.isDownscaleEnable();
                } catch (RemoteException e) {
                    Slog.e(TAG, e.getMessage());
                    mDownscaleEnable = false;
                }
            } else {
                mDownscaleEnable = false;
            }
        }

        return mDownscaleEnable == null ? false : mDownscaleEnable.booleanValue();
    }
}
