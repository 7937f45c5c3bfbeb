/*
 * Feeds service responses into a PaymentFutureTask. Errors either cancel the task or fail it with
 * an exception that the task builds. Results either launch an embedded intent or complete the task
 * with the bundle.
 */
package miui.mihome.net;

import android.content.Intent;
import android.os.Bundle;

import miui.mihome.net.exception.PaymentServiceFailureException;

class PaymentCallback extends PaymentManagerResponseStub {
	final PaymentFutureTask future;

    PaymentCallback(PaymentFutureTask future) {
        this.future = future;
    }

    @Override
    public void onError(int code, String message, Bundle result) {
        // 4 is the cancellation code
        if (code == 4) {
            this.future.cancel(true);
            this.future.finish();
            return;
        }
        this.future.setException(this.future.toException(code, message, result));
    }

    @Override
    public void onResult(Bundle result) {
        // a result carrying an intent has to be started from the caller's activity
        Intent intent = (Intent) result.getParcelable("intent");
        if (intent != null) {
            if (this.future.mActivity != null) {
                // After launching the intent, this method neither completes nor fails the task.
                this.future.mActivity.startActivity(intent);
                return;
            }
            // Without an activity the intent cannot be started, so the task fails with code 2
            // instead.
            this.future.setException(new PaymentServiceFailureException(2, "activity cannot be null"));
            return;
        }
        this.future.set(result);
    }
}
