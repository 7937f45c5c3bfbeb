/*
 * Registers FinalizerWatchdogDaemonImpl with MiuiStubRegistry as a singleton. provideSingleton
 * returns the one instance created when the nested SINGLETON holder class is initialized, and
 * provideNewInstance always throws RuntimeException.
 */
package miui.stability;

import com.miui.base.MiuiStubRegistry;

// FinalizerWatchdogDaemonImplのProvider
public final class FinalizerWatchdogDaemonImpl$Provider
        implements MiuiStubRegistry.ImplProvider<FinalizerWatchdogDaemonImpl> {

    public static final class SINGLETON {
        public static final FinalizerWatchdogDaemonImpl INSTANCE = new FinalizerWatchdogDaemonImpl();
    }

    // FinalizerWatchdogDaemonImplのインスタンスを1つだけ作り、返す
    public FinalizerWatchdogDaemonImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    // シングルトンとしてマークされているため、新しいインスタンスは作成できない
    public FinalizerWatchdogDaemonImpl provideNewInstance() {
        throw new RuntimeException(
                "Impl class miui.stability.FinalizerWatchdogDaemonImpl is marked as singleton");
    }
}
