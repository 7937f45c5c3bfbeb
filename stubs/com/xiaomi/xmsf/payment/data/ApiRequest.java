package com.xiaomi.xmsf.payment.data;

import android.content.Context;

import com.xiaomi.xmsf.payment.session.PaymentInfo;

import org.json.JSONObject;

/**
 * Stand-in for the payment service's API request (not served): runs the hooks of one request.
 * No payment server is reachable, so every request ends in the network error hook and nothing
 * is ever paid.
 */
public abstract class ApiRequest {
    protected final Context mContext;
    protected final PaymentInfo paymentSession;
    protected final PaymentInfo session;
    protected int mErrorCode;

    public ApiRequest(Context context, PaymentInfo session) {
        mContext = context;
        this.paymentSession = session;
        this.session = session;
    }

    /** Runs the request on the calling thread and reports its outcome through the hooks. */
    public final void execute(Void... unused) {
        onPrepare();
        onPreExecute();
        Connection connection = buildRequest();
        if (connection == null) {
            connection = buildConnection();
        }
        Connection.NetworkError error = connection == null ? Connection.NetworkError.COMMON_ERROR : connection.request();
        boolean shown = onPostExecute();
        shown = onFinish() && shown;
        if (!shown) {
            return;
        }
        switch (error) {
            case NETWORK_ERROR:
                onNetworkError();
                break;
            case SERVER_ERROR:
                onServerError();
                break;
            case AUTH_ERROR:
                onAuthError();
                break;
            case COMMON_ERROR:
                onCommonError();
                break;
            default:
                if (onSuccess()) {
                    onResult();
                }
                break;
        }
    }

    protected Connection buildRequest() {
        return null;
    }

    protected Connection buildConnection() {
        return null;
    }

    protected Connection.NetworkError parseResult(JSONObject result) {
        return Connection.NetworkError.OK;
    }

    protected Connection.NetworkError parseStatus(JSONObject result) {
        return parseResult(result);
    }

    protected Connection.NetworkError parseErrorInfo(JSONObject error) {
        return Connection.NetworkError.OK;
    }

    protected Connection.NetworkError parseErrorDesc(JSONObject error) {
        return parseErrorInfo(error);
    }

    /** Called before the request goes out. */
    protected void onPrepare() {
    }

    /** Called before the request goes out, after onPrepare. */
    protected void onPreExecute() {
    }

    /** Called when the request ended; false stops the outcome hooks (the screen is gone). */
    protected boolean onPostExecute() {
        return true;
    }

    /** Called after onPostExecute; false stops the outcome hooks. */
    protected boolean onFinish() {
        return true;
    }

    protected boolean onErrorCode(int errorCode) {
        return false;
    }

    protected boolean onHttpError(int responseCode) {
        return false;
    }

    protected boolean onNetworkError() {
        return false;
    }

    protected boolean onServerError() {
        return false;
    }

    protected boolean onAuthError() {
        return onCommonError();
    }

    protected boolean onCommonError() {
        return false;
    }

    protected boolean onSuccess() {
        return true;
    }

    protected boolean onResult() {
        return true;
    }
}
