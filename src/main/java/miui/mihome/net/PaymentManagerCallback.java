package miui.mihome.net;

/**
 * Told when a payment request is done; its result is read from the future.
 */
public interface PaymentManagerCallback {
    void onComplete(PaymentManagerFuture future);
}
