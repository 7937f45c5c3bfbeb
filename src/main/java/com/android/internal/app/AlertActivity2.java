/*
 * Activity that serves as the DialogInterface for an alert drawn by AlertControllerWrapper2.
 * onCreate creates the controller and its params; a subclass then fills mAlertParams and calls
 * setupAlert, which applies the params and installs the content. dismiss runs the optional
 * listener and then finishes the activity. Both onCreate and finish suppress the transition
 * animation. Several methods cast mAlert to AlertControllerWrapper2, relying on onCreate having
 * assigned that type.
 */
package com.android.internal.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class AlertActivity2 extends Activity implements DialogInterface {
    interface OnDismissListener {
        void onDismiss();
    }

    protected AlertController mAlert;
    protected AlertController.AlertParams mAlertParams;
    private AlertActivity2.OnDismissListener mDismissListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHardwareAcc();

        // The activity passes itself both as the context and as the DialogInterface that the
        // controller reports clicks and dismissal to.
        mAlert = new AlertControllerWrapper2(this, this, getWindow());
        mAlertParams = new AlertControllerWrapper2.AlertParams(this);

        // disable the activity transition animation
        overridePendingTransition(0, 0);
    }

    /**
     * Call this only after onCreate and after mAlertParams has been filled. The params are applied
     * before installContent so that the built content reflects them.
     */
    protected void setupAlert() {
        mAlertParams.apply(mAlert);
        mAlert.installContent();
    }

    @Override
    public void dismiss() {
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
        // This guard prevents a second finish call when dismiss is reached while the activity is
        // already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    public void dismissDialog() {
        if (mAlert != null) {
            AlertControllerWrapper2 alertWrapper = (AlertControllerWrapper2)mAlert;
            alertWrapper.dismiss();
        }
    }

    public void setOnDismissListener(AlertActivity2.OnDismissListener onDismissListener) {
        mDismissListener = onDismissListener;
    }

    public void cancel() {
        finish();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change so the controller can update its dialog for the new configuration.
        AlertControllerWrapper2 alertWrapper = (AlertControllerWrapper2)mAlert;
        alertWrapper.onConfigurationChanged(newConfig);
    }

    protected void notifyOpenStyle() {
        ((AlertControllerWrapper2) mAlert).notifyOpenStyle();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The controller gets the key first. True means it consumed the key and the activity skips
        // its default handling.
        if (mAlert.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void finish() {
        super.finish();
        // Runs after super.finish to suppress the exit animation, matching the zero-animation
        // entry in onCreate.
        overridePendingTransition(0,0);
    }

    /**
     * Enable activity hardware acceleration
     */
    private void enableHardwareAcc() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        window.addPrivateFlags(WindowManager.LayoutParams.PRIVATE_FLAG_FORCE_HARDWARE_ACCELERATED);

    }
}
