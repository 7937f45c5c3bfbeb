/*
 * Holds an optional ToastDisableTips and forwards showDisableTips to it, doing nothing when none
 * is set.
 */
package com.miui.home.settings.preference;

public class DisableTipsDelegate implements DisableTips {

    private ToastDisableTips mToastTips;


    @Override
    public void showDisableTips() {
        if (mToastTips != null) {
            mToastTips.showDisableTips();
        }
    }

}
