package miui.mihome.net;

import java.io.IOException;

import miui.mihome.net.exception.PaymentServiceFailureException;
import miui.net.exception.AuthenticationFailureException;
import miui.net.exception.OperationCancelledException;

/**
 * The pending outcome of a payment request.
 */
public interface PaymentManagerFuture {
    /** Waits for the outcome: the result bundle, or the exception that ended the request. */
    Object getResult() throws IOException, OperationCancelledException, AuthenticationFailureException,
            PaymentServiceFailureException;

    boolean isDone();
}
