package miui.mihome.net;

import android.os.Bundle;

/**
 * Gets the outcome of a payment: the order's result, or its error code and message.
 */
public interface CrossStepResultCallback {
    void onSuccess(String orderId, Bundle result);

    void onError(String orderId, int code, String message, Bundle result);
}
