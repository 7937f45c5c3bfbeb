/*
 * Entry point for payments. pay checks its arguments, then startPayment logs in to the billcenter
 * account through AccountLogin. It hands the login result to an AccountLoginCallback that wraps a
 * per-request AccountCallback, one for paying and another for opening the wallet. createRequest
 * and requestAccount are package-level hooks that start a PayRequestTask or an AccountTask for an
 * account.
 */
package miui.mihome.net;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.xmsf.account.AccountLogin;

import java.security.InvalidParameterException;

public class PaymentManager {
	final Context mContext;
    final Handler mainHandler;

    private PaymentManager(Context context) {
        this.mContext = context.getApplicationContext();
        // The handler posts to the main looper, which is taken from the application context.
        this.mainHandler = new Handler(this.mContext.getMainLooper());
    }

    private void startPayment(final Activity activity, final AccountCallback callback) {
        final AccountLogin accountLogin = AccountLogin.getInstance();
        accountLogin.login("billcenter", new AccountLoginCallback(this, callback));
    }

    public static PaymentManager getInstance(Context context) {
        // Each call builds a new manager; no instance is cached.
        return new PaymentManager(context);
    }

    public void pay(Activity activity, final String appId,
            final String orderId, final Bundle extras,
            final CrossStepResultCallback callback) {
        // Both checks throw before any login starts, so a bad call fails at once rather than
        // through the callback.
        if (activity == null)
            throw new InvalidParameterException("activity cannot be null");
        if (TextUtils.isEmpty(orderId))
            throw new InvalidParameterException("order cannot be empty");
        startPayment(activity, new PayAccountCallback(this, appId,
                callback, activity, orderId, extras));
    }

    public void openWallet(Activity activity) {
        startPayment(activity, new WalletAccountCallback(this));
    }

    final PaymentManagerFuture createRequest(final Activity activity, final Account account, final String order,
            final Bundle extras, final PaymentManagerCallback callback, Handler handler) {
        // Returns whatever the task's start() yields, typed as a PaymentManagerFuture.
        return new PayRequestTask(this, activity, handler, callback,
                extras, account, order).start();
    }

    final void requestAccount(Account account) {
        new AccountTask(this, account).start();
    }
}
