/*
 * Pulls a proxy binder out of a bundle and keeps it, moving the death recipient from the old proxy
 * to the new one and clearing it when the remote side dies.
 */
package com.miui.home.recents;

import android.os.Bundle;
import android.os.IBinder;

import com.android.systemui.shared.recents.system.QuickStepContract;
import com.miui.home.recents.util.Executors;
import com.miui.systemui.shared.recents.IMiuiSystemUiProxy;

public class MiuiSystemUiProxyWrapperForW extends MiuiSystemUiProxyWrapper {
    private volatile IMiuiSystemUiProxy mMiuiSystemUiProxy;
    /**
     * Binder death callbacks arrive off the main thread, so the clearing is posted to the main
     * executor.
     */
    private final IBinder.DeathRecipient mSystemUiProxyDeathRecipient =
            () -> Executors.MAIN_EXECUTOR.execute(() -> setProxy(null));

    @Override
    public void setProxyByBundle(Bundle bundle) {
        // A null bundle is ignored, so the current proxy stays in place.
        if (bundle != null) {
            super.setProxyByBundle(bundle);
            setProxy(IMiuiSystemUiProxy.Stub.asInterface(
                    bundle.getBinder(QuickStepContract.KEY_EXTRA_MIUI_SYSUI_PROXY)));
        }
    }

    private void setProxy(IMiuiSystemUiProxy proxy) {
        // The recipient is unlinked from the old proxy before the field is overwritten, because
        // afterwards that reference is lost.
        unlinkToDeath(mMiuiSystemUiProxy, mSystemUiProxyDeathRecipient);
        mMiuiSystemUiProxy = proxy;
        linkToDeath(mMiuiSystemUiProxy, mSystemUiProxyDeathRecipient);
    }
}
