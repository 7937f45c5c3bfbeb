/*
 * Registers implementation providers with the stub registry. collectImplProviders fills the given
 * map with six entries, each keyed by a stub interface name, including the SurfaceControlStub
 * entry for the leak-handling implementation. Because these are map puts, any existing entry under
 * one of these keys is replaced.
 */
package android.view;

import android.app.ActivityThreadDebugImpl$Provider;

import com.android.internal.os.RuntimeInitImpl$Provider;
import com.miui.base.MiuiStubRegistry;

import java.util.Map;

import miui.stability.FinalizerWatchdogDaemonImpl$Provider;
import miui.stability.ResMonitorImpl$Provider;
import miui.stability.ScoutUtilsImpl$Provider;

public final class SurfaceControlStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap) {
        outMap.put("android.app.ActivityThreadDebugStub", new ActivityThreadDebugImpl$Provider());
        outMap.put("miui.stability.FinalizerWatchDogDaemonStub", new FinalizerWatchdogDaemonImpl$Provider());
        outMap.put("com.android.internal.os.RuntimeInitStub", new RuntimeInitImpl$Provider());
        outMap.put("android.view.SurfaceControlStub", new SurfaceControlImpl$Provider());
        outMap.put("miui.mqsas.ScoutUtilsStub", new ScoutUtilsImpl$Provider());
        outMap.put("miui.stability.ResMonitorStub", new ResMonitorImpl$Provider());
    }
}
