/*
 * Account manager callback that ends an add-account request. It calls the LoginCallback only once
 * the request has produced a result naming an account, and only while the activity is still open.
 */
package miui.resourcebrowser.controller.online;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;

/**
 * Ends the add-account flow: runs the login callback when an account was added.
 */
public class AddAccountCallback implements AccountManagerCallback<Bundle> {
    private final Activity mActivity;
    private final LoginCallback mLoginCallback;

    public AddAccountCallback(Activity activity, LoginCallback loginCallback) {
        mActivity = activity;
        mLoginCallback = loginCallback;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            Bundle result = future.getResult();
            // A result without "authAccount" or a finishing activity skips the callback; a
            // cancelled or failed request makes getResult throw, and that is only logged.
            if (result != null && result.getString("authAccount") != null && !mActivity.isFinishing()) {
                mLoginCallback.onLoggedIn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
