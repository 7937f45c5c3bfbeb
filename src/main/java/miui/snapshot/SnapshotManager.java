/*
 * Wraps the binder service registered as miui.snapshot.service in a singleton that is created
 * lazily and shared across the process. The singleton exposes three calls: start, special-scene
 * start and drop. Each call goes straight to the remote interface. Any exception, including a
 * remote failure, is logged and discarded, so the only error signal a caller gets is a false
 * result from the special-scene call.
 */
package miui.snapshot;

import android.content.Context;
import android.os.ServiceManager;
import android.util.Slog;

public class SnapshotManager {
    private static final String TAG = SnapshotManager.class.getSimpleName();

    private static final String SNAPSHOT_SERVICE_NAME = "miui.snapshot.service";

    private final Context mContext;
    private final ISnapshotService mService;

    /**
     * volatile so that a thread reading outside the lock sees a fully built instance under
     * double-checked locking.
     */
    private static volatile SnapshotManager sInstance = null;

    public static SnapshotManager getInstance(Context context) {
        if (sInstance == null) {
            // use synchronized for multi-thread safe: only 1 thread could enter
            synchronized (SnapshotManager.class) {
                if (sInstance == null) {
                    // Only the first caller's context is kept; later calls that pass another
                    // context get this same instance.
                    sInstance = new SnapshotManager(context);
                }
            }
        }
        return sInstance;
    }

    private SnapshotManager(Context context) {
        mContext = context;
        mService = ISnapshotService.Stub.asInterface(ServiceManager.getService(SNAPSHOT_SERVICE_NAME));
    }

    public void startSnapshotBack() {
        try {
            mService.startSnapshotBack();
        } catch (Exception e) {
            Slog.e(TAG, "startSnapshotBack(): ", e);
        }
    }

    public boolean startSnapshotBackonSpecialScene(long userFreeSize) {
        try {
            return mService.startSnapshotBackonSpecialScene(userFreeSize);
        } catch (Exception e) {
            Slog.e(TAG, "startSnapshotBackonSpecialScene(long userFreeSize): ", e);
        }
        // Reached only after an exception, so false means either the service refused or the call
        // failed.
        return false;
    }

    public void dropSnapshotBack() {
        try {
            mService.dropSnapshotBack();
        } catch (Exception e) {
            Slog.e(TAG, "dropSnapshotBack(): ", e);
        }
    }
}
