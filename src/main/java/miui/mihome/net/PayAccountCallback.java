/*
 * Links the account step to the pay step of one order. It keeps the order's app id, callback,
 * activity, id and extras until an account arrives. Then it calls the manager's createRequest with
 * a ResultCallbackHandler built from the app id, order and callback, and the manager's
 * mainHandler.
 */
package miui.mihome.net;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;

/**
 * Once signed in, requests the payment of the order; without an account, reports the failure.
 */
class PayAccountCallback implements AccountCallback {
    final PaymentManager manager;
    private final String mAppId;
    private final CrossStepResultCallback mCallback;
    private final Activity mActivity;
    private final String mOrderId;
    private final Bundle mExtras;

    PayAccountCallback(PaymentManager manager, String appId, CrossStepResultCallback callback, Activity activity,
            String orderId, Bundle extras) {
        this.manager = manager;
        mAppId = appId;
        mCallback = callback;
        mActivity = activity;
        mOrderId = orderId;
        mExtras = extras;
    }

    @Override
    public void onAccountReady(Account account) {
        manager.createRequest(mActivity, account, mOrderId, mExtras,
                new ResultCallbackHandler(manager, mAppId, mOrderId, mCallback), manager.mainHandler);
    }

    @Override
    public void onFailure(int code, String message) {
        // The callback may be null; the error carries an empty Bundle rather than null.
        if (mCallback != null) {
            mCallback.onError(mOrderId, code, message, new Bundle());
        }
    }
}
