/*
 * Implements the account manager stub by passing the intent to ExtraPackageManager's account-type
 * check; AccountManagerStub$$ registers its provider.
 */
package android.accounts;

import android.content.Intent;

import com.miui.base.annotations.MiuiStubHead;

import miui.content.pm.ExtraPackageManager;

@MiuiStubHead(manifestName = "android.accounts.AccountManagerStub$$")
public class AccountManagerImpl extends AccountManagerStub {

    @Override
    public boolean handleIfContainsXiaomiAccountType(Intent intent) {
       return ExtraPackageManager.handleIfContainsXiaomiAccountType(intent);
    }
}
