/*
 * Shows a short toast with a stored string resource, using the application context; an id of zero,
 * the default, shows nothing.
 */
package com.miui.home.settings.preference;

import android.widget.Toast;

import com.miui.home.launcher.Application;

public class ToastDisableTips implements DisableTips {
    private int mTipRes;

    @Override
    public void showDisableTips() {
        if (mTipRes > 0) {
            Toast.makeText(Application.getInstance(), mTipRes, Toast.LENGTH_SHORT).show();
        }
    }

    public void setDisableTips(int tipRes){
        mTipRes = tipRes;
    }
}
