/*
 * Connects to a system binder service looked up by name and forwards each call to it through one
 * process-wide instance. The first call to getInstance builds that instance under a class lock.
 * Every remote call catches RemoteException, logs it and returns a fallback value, so callers
 * never see binder failures.
 */
package miui.hardware.memory;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Slog;

/**
 * Internal interface manager to communicate with CldService
 *
 * To get an instance:
 * {@code
 *     CldManager cldManager = CldManager.getInstance(context);
 * }
 */
public class CldManager {
    private static final String TAG = CldManager.class.getSimpleName();
    private static final String CLD_SERVICE_NAME = "miui.cld.service";

    public static final int CLD_OPER_NOT_SUPPORTED = 0;
    public static final int CLD_OPER_PROCESSING = 1;
    public static final int CLD_OPER_DONE = 2;
    public static final int CLD_OPER_ABORTED = 3;
    public static final int CLD_OPER_FATAL_ERR = 4;

    public static final int FRAG_ANALYSIS = 0;
    public static final int FRAG_LEVEL_LOW = 1;
    public static final int FRAG_LEVEL_MEDIUM = 2;
    public static final int FRAG_LEVEL_SEVERE = 3;
    public static final int FRAG_UNKNOWN = 4;

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed
     * instance.
     */
    private static volatile CldManager sInstance = null;
    private final ICldManager mService;
    private final Context mContext;

    /**
     * Only the first caller's context is stored; later calls ignore their argument and get the
     * same instance.
     */
    public static CldManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CldManager.class) {
                if (sInstance == null) {
                    sInstance = new CldManager(context);
                }
            }
        }
        return sInstance;
    }

    private CldManager(Context context) {
        mContext = context;
        // The lookup runs once, so if the service was not registered at that moment mService stays
        // null for the life of the singleton.
        mService = ICldManager.Stub.asInterface(ServiceManager.getService(CLD_SERVICE_NAME));
    }

    public boolean isCldSupported() {
        // A missing service reads as unsupported instead of dereferencing null.
        if (mService == null) {
            return false;
        }
        try {
            return mService.isCldSupported();
        } catch (RemoteException e) {
            Slog.e(TAG, "RemoteException: ", e);
        }
        // Reached only after a RemoteException, so a failed call also reads as unsupported.
        return false;
    }

    public int getFragmentLevel() {
        try {
            return mService.getFragmentLevel();
        } catch (RemoteException e) {
            Slog.e(TAG, "RemoteException: ", e);
        }
        // A failed call reports FRAG_UNKNOWN (4) rather than a real level.
        return FRAG_UNKNOWN;
    }

    /**
     * Failures are only logged, so the caller cannot tell whether the trigger reached the service.
     */
    public void triggerCld(int val) {
        try {
            mService.triggerCld(val);
        } catch (RemoteException e) {
            Slog.e(TAG, "RemoteException: ", e);
        }
    }

    public int getCldOperationStatus() {
        try {
            return mService.getCldOperationStatus();
        } catch (RemoteException e) {
            Slog.e(TAG, "RemoteException: ", e);
        }
        // A failed call reports CLD_OPER_NOT_SUPPORTED (0), the same value as a missing feature.
        return CLD_OPER_NOT_SUPPORTED;
    }
}
