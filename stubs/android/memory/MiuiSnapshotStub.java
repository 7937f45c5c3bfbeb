package android.memory;

import android.content.Context;
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook MiuiSnapshotStub: the default does nothing; a registered implementation takes over. */
public class MiuiSnapshotStub {

    public static MiuiSnapshotStub getInstance() {
        return MiuiStubUtil.getInstance(MiuiSnapshotStub.class);
    }

    public void dropSnapshotBack(Context mContext) {
    }
}
