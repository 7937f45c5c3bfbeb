/*
 * Manifest for MiuiStubRegistry: collectImplProviders puts one provider per stub name into the
 * caller's map, for the account, account manager and account chooser activity stubs.
 */
package android.accounts;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class AccountManagerStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.accounts.AccountStub", new AccountImpl$Provider());
        outProviders.put("android.accounts.AccountManagerStub", new AccountManagerImpl$Provider());
        outProviders.put("android.accounts.ChooseTypeAndAccountActivityStub", new ChooseTypeAndAccountActivityImpl$Provider());
    }
}
