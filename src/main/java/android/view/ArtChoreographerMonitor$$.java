/*
 * Registers five implementation providers in the map the stub registry passes in, each under an
 * interface name as its key, so a later lookup by that name reaches a provider that builds or
 * returns the matching implementation. Map.put replaces any provider already stored under the same
 * key.
 */
package android.view;

import android.app.AppDexPreLoadController$Provider;
import android.app.ApplicationLoadersExtendImpl$Provider;
import android.app.MiuiPreloadClassImpl$Provider;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

/** @hide */
public final class ArtChoreographerMonitor$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        // Keys are full interface names and values are provider objects; providers for two
        // packages are gathered here into one manifest.
        outProviders.put("android.view.UserSceneDetector", new UserSceneDetectorImpl$Provider());
        outProviders.put("android.app.ApplicationLoadersExtend", new ApplicationLoadersExtendImpl$Provider());
        outProviders.put("android.view.ArtChoreographerMonitor", new ArtChoreographerMonitorImpl$Provider());
        outProviders.put("android.app.AppDexPreLoadControllerStub", new AppDexPreLoadController$Provider());
        outProviders.put("android.app.MiuiPreloadClassStub", new MiuiPreloadClassImpl$Provider());
    }
}
