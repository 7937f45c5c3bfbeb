/*
 * miuix check box preference that can show a toast tip when disabled and can block toggling.
 * showDisableTips forwards to a ToastDisableTips that exists only after setDisableTips has been
 * called. The isSwitchAble flag gates both performClick and callChangeListener; it starts true and
 * nothing here changes it.
 */
package com.miui.home.settings.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

public class CheckBoxPreference extends miuix.preference.CheckBoxPreference implements DisableTips {

    private boolean isSwitchAble = true;
    private ToastDisableTips mToastTips;

    public CheckBoxPreference(Context context) {
        super(context);
    }

    public CheckBoxPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CheckBoxPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public CheckBoxPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    @Override
    public void showDisableTips() {
        if (mToastTips != null) {
            mToastTips.showDisableTips();
        }
    }

    /**
     * Creates the tip holder on first use; later calls only replace the message resource.
     */
    public void setDisableTips(int tipsRes) {
        if (mToastTips == null) {
            mToastTips = new ToastDisableTips();
        }
        mToastTips.setDisableTips(tipsRes);
    }

    @Override
   public boolean callChangeListener(Object checkBox) {
        // Returning false makes the preference framework reject the new value, so the checked
        // state stays as it was.
        if (!isSwitchAble) {
            return false;
        }
        return super.callChangeListener(checkBox);
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public void performClick() {
        // When switching is blocked, the click is dropped entirely, including any click listener.
        if (isSwitchAble) {
            super.performClick();
        }
    }
}
