/*
 * Registers a set of named managers with SystemServiceRegistry. Each is wrapped in a
 * CachedServiceFetcher whose createService builds the manager from a ContextImpl when it is
 * requested. The fetchers follow three patterns. Some return a shared getInstance object. Some
 * look up a binder in ServiceManager and return null when it is absent. One uses
 * getServiceOrThrow, which throws ServiceNotFoundException instead. The wifi, slave wifi, slave
 * P2P and dual-cellular registrations are delegated to MiuiWifiManagerServiceRegistryStub,
 * interleaved in the order shown.
 */
package android.app;

import android.appcompat.ContinuityManager;
import android.content.pm.HyperPackageManager;
import android.content.pm.IHyperPackageManager;
import android.hardware.face.BaseMiuiFaceManager;
import android.hardware.face.IFaceService;
import android.hardware.face.MiuiFaceManager;
import android.location.ILocationPolicyManager;
import android.location.LocationPolicyManager;
import android.net.AmlConnectivityManager;
import android.net.IAmlConnectivityManager;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Slog;

import miui.anrrescue.AnrRescueManager;
import miui.car.IMiuiCarManager;
import miui.car.MiuiCarManager;
import miui.font.MiuiFontManager;
import miui.hardware.display.DisplayFeatureManager;
import miui.hardware.input.MiuiInputManager;
import miui.hardware.shoulderkey.ShoulderKeyManager;
import miui.security.ISecurityManager;
import miui.util.FeatureParser;

class SystemServiceRegistryImpl implements SystemServiceRegistryStub {
    private static final String TAG = "SystemServiceRegistry";

    /**
     * Each registered name is the key callers pass to getSystemService. For security,
     * HyperPackageManager, AmlConnectivityService and continuity, that name is also the one looked
     * up in ServiceManager.
     */
    public void registerMiuiServices() {
        SystemServiceRegistry.registerService("miuifont", MiuiFontManager.class, new SystemServiceRegistry.CachedServiceFetcher<MiuiFontManager>() {
            @Override // android.app.SystemServiceRegistry.CachedServiceFetcher
            public MiuiFontManager createService(ContextImpl ctx) {
                // Returns the shared font manager instance, and the context is not used.
                return MiuiFontManager.getInstance();
            }
        });
        SystemServiceRegistry.registerService("security", miui.security.SecurityManager.class, new SystemServiceRegistry.CachedServiceFetcher<miui.security.SecurityManager>() {
            @Override // android.app.SystemServiceRegistry.CachedServiceFetcher
            public miui.security.SecurityManager createService(ContextImpl ctx) {
                // If the binder is not published, the fetcher returns null, so the caller gets
                // null rather than an exception.
                IBinder b = ServiceManager.getService("security");
                if (b == null) {
                    return null;
                }
                ISecurityManager service = ISecurityManager.Stub.asInterface(b);
                // The manager gets the outer context, not the ContextImpl passed to the fetcher.
                return new miui.security.SecurityManager(service, ctx.getOuterContext());
            }
        });
        SystemServiceRegistry.registerService("HyperPackageManager", HyperPackageManager.class, new SystemServiceRegistry.CachedServiceFetcher<HyperPackageManager>() {
            @Override // android.app.SystemServiceRegistry.CachedServiceFetcher
            public HyperPackageManager createService(ContextImpl ctx) {
                IBinder b = ServiceManager.getService("HyperPackageManager");
                if (b == null) {
                    return null;
                }
                IHyperPackageManager service = IHyperPackageManager.Stub.asInterface(b);
                // Unlike the security manager, this one is built from the binder interface alone,
                // without a context.
                return new HyperPackageManager(service);
            }
        });
        SystemServiceRegistry.registerService("locationpolicy", LocationPolicyManager.class, new SystemServiceRegistry.CachedServiceFetcher<LocationPolicyManager>() {
            @Override // android.app.SystemServiceRegistry.CachedServiceFetcher
            public LocationPolicyManager createService(ContextImpl ctx) {
                // There is no null check here. For a missing binder, the AIDL asInterface returns
                // null, so the manager is built around a null interface instead of null being
                // returned.
                return new LocationPolicyManager(ILocationPolicyManager.Stub.asInterface(ServiceManager.getService("locationpolicy")));
            }
        });
        // Read once at registration and captured by the fetcher below, so later feature changes
        // are not seen by it.
        final boolean isSupportTee = FeatureParser.getBoolean("support_tee_face_unlock", false);
        SystemServiceRegistry.registerService("miui_face", BaseMiuiFaceManager.class, new SystemServiceRegistry.CachedServiceFetcher<BaseMiuiFaceManager>() {
            @Override // android.app.SystemServiceRegistry.CachedServiceFetcher
            public BaseMiuiFaceManager createService(ContextImpl ctx) throws ServiceManager.ServiceNotFoundException {
                // Logs at warning level each time the fetcher creates a manager.
                Slog.w(SystemServiceRegistryImpl.TAG, "faceService() miuiface, isSupportTee: " + isSupportTee);
                if (!isSupportTee) {
                    // Without TEE support, the face binder is never looked up, and the manager
                    // gets a null service.
                    return new MiuiFaceManager(ctx.getOuterContext(), null);
                }
                // With TEE support, ServiceManager.getService is used, so a missing face service
                // yields a null interface rather than an exception.
                return new MiuiFaceManager(ctx.getOuterContext(), IFaceService.Stub.asInterface(ServiceManager.getService("face")));
            }
        });
        SystemServiceRegistry.registerService("AmlConnectivityService", AmlConnectivityManager.class, new SystemServiceRegistry.CachedServiceFetcher<AmlConnectivityManager>() {
            @Override // android.app.SystemServiceRegistry.CachedServiceFetcher
            public AmlConnectivityManager createService(ContextImpl ctx) {
                IBinder b = ServiceManager.getService("AmlConnectivityService");
                if (b == null) {
                    return null;
                }
                return new AmlConnectivityManager(IAmlConnectivityManager.Stub.asInterface(b));
            }
        });
        // Wifi manager registration is delegated to the registry stub, between the AmlConnectivity
        // and car registrations.
        MiuiWifiManagerServiceRegistryStub.get().registerMiuiWifiManagerService();
        SystemServiceRegistry.registerService("MiuiCarService", MiuiCarManager.class, new SystemServiceRegistry.CachedServiceFetcher<MiuiCarManager>() {
            @Override // android.app.SystemServiceRegistry.CachedServiceFetcher
            public MiuiCarManager createService(ContextImpl ctx) throws ServiceManager.ServiceNotFoundException {
                // getServiceOrThrow throws ServiceNotFoundException when the service is missing.
                // This is the only fetcher here that calls it, and the exception is declared on
                // createService.
                return new MiuiCarManager(ctx, IMiuiCarManager.Stub.asInterface(ServiceManager.getServiceOrThrow("MiuiCarService")));
            }
        });
        // The slave wifi and slave wifi P2P registrations follow each other, again through the
        // registry stub.
        MiuiWifiManagerServiceRegistryStub.get().registerSlaveWifiManagerService();
        MiuiWifiManagerServiceRegistryStub.get().registerSlaveWifiP2pManagerService();
        SystemServiceRegistry.registerService("shoulderkey", ShoulderKeyManager.class, new SystemServiceRegistry.CachedServiceFetcher<ShoulderKeyManager>() {
            @Override // android.app.SystemServiceRegistry.CachedServiceFetcher
            public ShoulderKeyManager createService(ContextImpl ctx) {
                // A new instance with no context or binder; the fetcher builds it when a manager
                // is first requested.
                return new ShoulderKeyManager();
            }
        });
        SystemServiceRegistry.registerService("MiuiInputManager", MiuiInputManager.class, new SystemServiceRegistry.CachedServiceFetcher<MiuiInputManager>() {
            @Override // android.app.SystemServiceRegistry.CachedServiceFetcher
            public MiuiInputManager createService(ContextImpl ctx) throws ServiceManager.ServiceNotFoundException {
                // Returns the shared input manager instance, and the context is not used.
                return MiuiInputManager.getInstance();
            }
        });
        // Dual cellular data registration is also delegated to the wifi registry stub.
        MiuiWifiManagerServiceRegistryStub.get().registerDualCelluarDataManagerService();
        SystemServiceRegistry.registerService("displayfeature", DisplayFeatureManager.class, new SystemServiceRegistry.CachedServiceFetcher<DisplayFeatureManager>() {
            @Override // android.app.SystemServiceRegistry.CachedServiceFetcher
            public DisplayFeatureManager createService(ContextImpl ctx) throws ServiceManager.ServiceNotFoundException {
                // Returns the shared display feature manager instance, and the context is not
                // used.
                return DisplayFeatureManager.getInstance();
            }
        });
        SystemServiceRegistry.registerService("continuity", ContinuityManager.class, new SystemServiceRegistry.CachedServiceFetcher<ContinuityManager>() {
            @Override // android.app.SystemServiceRegistry.CachedServiceFetcher
            public ContinuityManager createService(ContextImpl ctx) {
                // The binder is only checked for presence and is not passed on. When present, the
                // shared ContinuityManager instance is returned; otherwise the result is null.
                IBinder b = ServiceManager.getService("continuity");
                if (b == null) {
                    return null;
                }
                return ContinuityManager.getInstance();
            }
        });
        SystemServiceRegistry.registerService("anrrescue", AnrRescueManager.class, new SystemServiceRegistry.CachedServiceFetcher<AnrRescueManager>() {
            @Override // android.app.SystemServiceRegistry.CachedServiceFetcher
            public AnrRescueManager createService(ContextImpl ctx) throws ServiceManager.ServiceNotFoundException {
                // Returns the shared AnrRescueManager instance, and the context is not used.
                return AnrRescueManager.getInstance();
            }
        });
    }
}
