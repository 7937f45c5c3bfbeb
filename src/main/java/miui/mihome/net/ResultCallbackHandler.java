/*
 * Turns a finished PaymentManagerFuture into one CrossStepResultCallback call keyed by order id. A
 * non-null result goes to onSuccess, and each failure becomes onError with a code: 1 for a null
 * result, 3 for I/O, 4 for cancellation, 5 for authentication, and the service's own code
 * otherwise.
 */
package miui.mihome.net;

import android.os.Bundle;

import java.io.IOException;

import miui.mihome.net.exception.PaymentServiceFailureException;
import miui.net.exception.AuthenticationFailureException;
import miui.net.exception.OperationCancelledException;

class ResultCallbackHandler implements PaymentManagerCallback {
	private String appId;
    private CrossStepResultCallback callback;
    private String orderId;
    final PaymentManager manager;

    public ResultCallbackHandler(PaymentManager manager, String appId, String orderId, CrossStepResultCallback callback) {
        this.manager = manager;
        this.appId = appId;
        this.orderId = orderId;
        this.callback = callback;
    }

    @Override
    public void onComplete(PaymentManagerFuture future) {
        // Once the callback is null, later completions do nothing and the result is not read.
        if (this.callback != null)
            try {
                Bundle result = (Bundle) future.getResult();
                if (result != null) {
                    this.callback.onSuccess(this.orderId, result);
                    return;
                }
                // A null result carries no details, so the error is reported with an empty bundle.
                this.callback.onError(this.orderId, 1, "error", new Bundle());
                return;
            } catch (IOException e) {
                this.callback.onError(this.orderId, 3, e.getMessage(), new Bundle());
                return;
            } catch (OperationCancelledException e) {
                this.callback.onError(this.orderId, 4, e.getMessage(), new Bundle());
                return;
            } catch (AuthenticationFailureException e) {
                this.callback.onError(this.orderId, 5, e.getMessage(), new Bundle());
                return;
            } catch (PaymentServiceFailureException e) {
                // This bundle is never null, because the exception replaces a null one with an
                // empty bundle.
                this.callback.onError(this.orderId, e.getError(), e.getMessage(), e.getErrorResult());
                return;
            } finally {
                // the callback is notified only once
                this.callback = null;
            }
    }
}
