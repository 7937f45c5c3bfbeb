package android.app;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the host framework's hook that registers the Wi-Fi system services. */
public interface MiuiWifiManagerServiceRegistryStub {
    static MiuiWifiManagerServiceRegistryStub get() {
        return MiuiStubUtil.getInstance(MiuiWifiManagerServiceRegistryStub.class);
    }

    void registerMiuiWifiManagerService();

    void registerSlaveWifiManagerService();

    void registerSlaveWifiP2pManagerService();

    void registerDualCelluarDataManagerService();
}
