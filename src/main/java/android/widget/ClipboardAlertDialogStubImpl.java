/*
 * Builds a dialog on the view's context, with the clip's label as its message, and maps every way
 * of closing it to one result bundle sent back through the callback. The showing flag is separate:
 * nothing in this class sets it except setClipboardAlertDialog.
 */
package android.widget;

import android.app.AlertDialog;
import android.content.ClipDescription;
import android.os.Bundle;
import android.os.RemoteCallback;
import android.view.View;

/**
 * Clipboard alert registered for ClipboardAlertDialogStub: asks whether the clip may be pasted and
 * answers through the RemoteCallback that the caller put in the extras.
 */
public class ClipboardAlertDialogStubImpl implements ClipboardAlertDialogStub {
    private static final String EXTRA_CLIPBOARD = "clipboard";
    private static final String EXTRA_CLIPBOARD_RESULT_OK = "clipboard_ok";
    private static final String EXTRA_CLIPBOARD_RESULT_CANCEL = "clipboard_cancel";

    /**
     * Volatile, so a value written by setClipboardAlertDialog on one thread is seen by
     * getClipboardAlertDialog on another.
     */
    private volatile boolean mShowing;

    @Override
    public void createClipboardAlertDialog(View view, ClipDescription description, Bundle extra) {
        // If the extras hold no callback this is null; the dialog still shows, and answer returns
        // without reporting.
        RemoteCallback callback = extra.getParcelable(EXTRA_CLIPBOARD, RemoteCallback.class);
        CharSequence label = description != null ? description.getLabel() : null;
        // OK sends true, while Cancel or cancelling the dialog sends false, so each close path
        // replies once.
        new AlertDialog.Builder(view.getContext())
                .setMessage(label)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> answer(callback, true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> answer(callback, false))
                .setOnCancelListener(dialog -> answer(callback, false))
                .show();
    }

    private static void answer(RemoteCallback callback, boolean ok) {
        if (callback == null) {
            return;
        }
        Bundle result = new Bundle();
        // Both keys are always set to opposite values: ok=true gives clipboard_ok true and
        // clipboard_cancel false.
        result.putBoolean(EXTRA_CLIPBOARD_RESULT_OK, ok);
        result.putBoolean(EXTRA_CLIPBOARD_RESULT_CANCEL, !ok);
        callback.sendResult(result);
    }

    @Override
    public boolean getClipboardAlertDialog() {
        return mShowing;
    }

    @Override
    public void setClipboardAlertDialog(boolean showing) {
        mShowing = showing;
    }
}
