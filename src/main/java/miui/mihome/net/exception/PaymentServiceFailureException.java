/*
 * Checked exception that carries a payment error code and a result bundle; a null bundle is
 * replaced by an empty one, so getErrorResult never returns null.
 */
package miui.mihome.net.exception;

import android.os.Bundle;

public class PaymentServiceFailureException extends Exception {
	private static final long serialVersionUID = 1L;
	private int mErrorCode;
	private Bundle mErrorResult;

	public PaymentServiceFailureException(int errorCode, String message) {
		this(errorCode, message, null);
	}

	public PaymentServiceFailureException(int errorCode,
			String message, Bundle errorResult) {
		super(message);
		this.mErrorCode = errorCode;
		if (errorResult == null) {
			this.mErrorResult = new Bundle();
			return;
		}
		this.mErrorResult = errorResult;
	}

	public int getError() {
		return this.mErrorCode;
	}

	public Bundle getErrorResult() {
		return this.mErrorResult;
	}
}
