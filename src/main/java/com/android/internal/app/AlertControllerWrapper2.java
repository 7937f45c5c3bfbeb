/*
 * Routes an alert dialog's controller calls to a separate AlertControllerImpl2 instead of the
 * inherited AlertController logic. The constructor still runs the superclass setup with the same
 * context, dialog and window, then builds the delegate. Each overridden method forwards to it, so
 * title, view and button state set through these calls is held by the delegate. The nested
 * AlertParams copies its title, buttons and view onto any AlertController through those setters.
 */
package com.android.internal.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AlertControllerWrapper2 extends AlertController {

    AlertControllerImpl2 mAlertControllerImpl;

    public AlertControllerWrapper2(Context context, DialogInterface di, Window window) {
        super(context, di, window);
        // Built right after super(), and every override below dereferences this field.
        mAlertControllerImpl = new AlertControllerImpl2(context, di, window);
    }

    /**
     * Dismisses through the delegate's animated path; the inherited dismiss is not called here.
     */
    public void dismiss() {
        mAlertControllerImpl.dismissWithAnim();
    }

    public void installContent() {
        mAlertControllerImpl.installContent();
    }

    public void setTitle(CharSequence title) {
        mAlertControllerImpl.setTitle(title);
    }

    public void setCustomTitle(View customTitleView) {
        mAlertControllerImpl.setCustomTitle(customTitleView);
    }

    public void setView(View view) {
        mAlertControllerImpl.setView(view);
    }

    public void setButton(int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener, Message msg) {
        mAlertControllerImpl.setButton(whichButton, text, listener, msg);
    }

    public Button getButton(int whichButton) {
        return mAlertControllerImpl.getButton(whichButton);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mAlertControllerImpl.onKeyUp(keyCode, event);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mAlertControllerImpl.onConfigurationChanged(newConfig);
    }

    /**
     * Always passes true; nothing in this class sets the open style back to false.
     */
    public void notifyOpenStyle() {
        mAlertControllerImpl.setOpenStyle(true);
    }

    public static class AlertParams extends AlertController.AlertParams {

        public AlertParams(Context context) {
            super(context);
        }

        /**
         * Only non-null fields are applied, so any part left unset keeps what the controller
         * already holds; each button is given a null Message together with its listener.
         */
        public void apply(AlertController dialog) {
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mPositiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText,
                        mPositiveButtonListener, null);
            }
            if (mNegativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText,
                        mNegativeButtonListener, null);
            }
            if (mNeutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText,
                        mNeutralButtonListener, null);
            }
            if (mView != null) {
                dialog.setView(mView);
            }
        }
    }
}
