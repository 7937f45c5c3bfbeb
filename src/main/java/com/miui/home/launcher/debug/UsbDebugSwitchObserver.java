/*
 * Watches the global ADB-enabled setting and keeps a static flag, readable through isUsbTurnedOn,
 * that shows whether USB debugging is on. The flag is read at construction and again on each
 * change. registerUsbSwitchObserver starts observing and installs a LauncherFinishReceiver as the
 * listener, which onChange then switches on or off. unregisterUsbSwitchObserver stops observing
 * and lets the listener unregister itself before it is dropped.
 */
package com.miui.home.launcher.debug;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.miui.home.launcher.Application;

public class UsbDebugSwitchObserver extends ContentObserver {

    private Context mContext;

    /**
     * Static and volatile so callers on any thread, through the static getter, see the last value
     * written by any instance.
     */
    private static volatile boolean mIsUsbTurnedOn;


    private OnUsbSwitchListener mListener;


    public UsbDebugSwitchObserver(Handler handler) {
        super(handler);
        mContext = Application.getInstance();
        updateUsbSwitchState();

    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Before registerUsbSwitchObserver installs a listener, changes are ignored and the flag
        // is not refreshed.
        if (mListener == null || mContext == null) {
            return;
        }

        updateUsbSwitchState();
        Log.d(" UsbDebugSwitchObserver ", " isUsbTurnedOn = " + mIsUsbTurnedOn);
        if (mIsUsbTurnedOn) {
            mListener.onUsbSwitchOn(mContext);
        } else {
            mListener.onUsbSwitchOff(mContext);
        }
    }


    public static boolean isUsbTurnedOn() {
        return mIsUsbTurnedOn;
    }

    public void registerUsbSwitchObserver() {
        if (mContext == null) {
            return;
        }
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri adbUri = Settings.Global.getUriFor(Settings.Global.ADB_ENABLED);
        contentResolver.registerContentObserver(adbUri, true, this);

        addUsbSwitchListener(getListener());
    }

    public void unregisterUsbSwitchObserver() {
        if (mContext == null) {
            return;
        }
        mContext.getContentResolver().unregisterContentObserver(this);
        removeUsbSwitchListener(mContext);

    }


    private void updateUsbSwitchState() {
        // A missing setting reads as 0 and counts as off.
        mIsUsbTurnedOn = Settings.Global.getInt(
                mContext.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }


    private void addUsbSwitchListener(OnUsbSwitchListener listener) {
        mListener = listener;
    }

    private void removeUsbSwitchListener(Context context) {
        if (mListener == null) {
            return;
        }
        mListener.onCancelListener(context);
        mListener = null;
    }

    private OnUsbSwitchListener getListener() {
        if (mContext == null) {
            return null;
        }
        // The receiver gets the current state so it registers right away when debugging is already
        // on.
        return new LauncherFinishReceiver(mIsUsbTurnedOn, mContext);
    }

}
