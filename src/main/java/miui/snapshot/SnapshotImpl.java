/*
 * Passes a snapshot drop request from the stub interface on to the SnapshotManager singleton. Any
 * exception from the request is logged and swallowed, so the caller never sees a failure.
 */
package miui.snapshot;

import android.content.Context;
import android.memory.MiuiSnapshotStub;
import android.util.Slog;

public class SnapshotImpl extends MiuiSnapshotStub {

    private static final String TAG = "SnapshotImpl";

    @Override
    public void dropSnapshotBack(Context mContext) {
        SnapshotManager snapshotManager = SnapshotManager.getInstance(mContext);
        try {
            Slog.d(TAG, "dropSnapshotBack in SnapshotImpl");
            snapshotManager.dropSnapshotBack();
        } catch (Exception e) {
            Slog.e(TAG, "dropSnapshotBack(Context mContext) in SnapshotImpl: ", e);
        }
    }
}
