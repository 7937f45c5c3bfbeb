package android.accounts;

import android.content.Intent;
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook AccountManagerStub: the default does nothing; a registered implementation takes over. */
public class AccountManagerStub {

    public static AccountManagerStub getInstance() {
        return MiuiStubUtil.getInstance(AccountManagerStub.class);
    }

    public boolean handleIfContainsXiaomiAccountType(Intent intent) {
        return false;
    }
}
