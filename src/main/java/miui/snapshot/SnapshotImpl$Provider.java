/*
 * Supplies SnapshotImpl objects to MiuiStubRegistry: either the one shared instance held in the
 * nested SINGLETON holder class, or a new one for each call.
 */
package miui.snapshot;

import com.miui.base.MiuiStubRegistry;

// SnapshotImplのインスタンスを提供する
public final class SnapshotImpl$Provider implements MiuiStubRegistry.ImplProvider<SnapshotImpl> {

    public static final class SINGLETON {
        public static final SnapshotImpl INSTANCE = new SnapshotImpl();
    }

    // SnapshotImplのインスタンスを1つだけ作り、返す
    public SnapshotImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    // SnapshotImplの新しいインスタンスを提供する
    public SnapshotImpl provideNewInstance() {
        return new SnapshotImpl();
    }
}
