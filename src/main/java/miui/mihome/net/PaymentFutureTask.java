package miui.mihome.net;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import miui.mihome.net.exception.PaymentServiceFailureException;
import miui.net.exception.AuthenticationFailureException;
import miui.net.exception.OperationCancelledException;

/**
 * One request to the payment service, run on a worker thread. The payment service is not present
 * on this device, so every request ends with a PaymentServiceFailureException: nothing is ever
 * paid.
 */
abstract class PaymentFutureTask extends FutureTask<Object> implements PaymentManagerFuture {
    final PaymentManager manager;
    final Activity mActivity;
    final Handler mHandler;
    final PaymentManagerCallback mCallback;

    PaymentFutureTask(PaymentManager manager) {
        this(manager, null, null, null);
    }

    PaymentFutureTask(PaymentManager manager, Activity activity, Handler handler, PaymentManagerCallback callback) {
        super(() -> null);
        this.manager = manager;
        mActivity = activity;
        mHandler = handler;
        mCallback = callback;
    }

    /** The work of the request, done with the payment service. */
    protected abstract void doWork() throws RemoteException;

    /** The payment service; there is none on this device. */
    protected IPaymentManager getService() throws RemoteException {
        throw new RemoteException("payment service not available");
    }

    /** Starts the request on a worker thread. */
    PaymentManagerFuture start() {
        new Thread(() -> {
            try {
                doWork();
            } catch (RemoteException e) {
                setException(new PaymentServiceFailureException(3, e.getMessage()));
            }
        }, "PaymentRequest").start();
        return this;
    }

    /** Ends a request that is not finished yet, with no result. */
    void finish() {
        set(null);
    }

    @Override
    protected void set(Object result) {
        super.set(result);
    }

    @Override
    protected void setException(Throwable t) {
        super.setException(t);
    }

    /** The exception for an error the payment service reported. */
    Exception toException(int code, String message, Bundle result) {
        switch (code) {
            case 3:
                return new IOException(message);
            case 4:
                return new OperationCancelledException(message);
            case 5:
                return new AuthenticationFailureException(message);
            default:
                return new PaymentServiceFailureException(code, message, result);
        }
    }

    @Override
    protected void done() {
        if (mCallback != null) {
            Runnable report = () -> mCallback.onComplete(this);
            if (mHandler != null) {
                mHandler.post(report);
            } else {
                report.run();
            }
        }
    }

    @Override
    public Object getResult() throws IOException, OperationCancelledException, AuthenticationFailureException,
            PaymentServiceFailureException {
        try {
            return get();
        } catch (InterruptedException | CancellationException e) {
            throw new OperationCancelledException(e.getMessage());
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            if (cause instanceof OperationCancelledException) {
                throw (OperationCancelledException) cause;
            }
            if (cause instanceof AuthenticationFailureException) {
                throw (AuthenticationFailureException) cause;
            }
            if (cause instanceof PaymentServiceFailureException) {
                throw (PaymentServiceFailureException) cause;
            }
            throw new PaymentServiceFailureException(1, String.valueOf(cause));
        }
    }
}
