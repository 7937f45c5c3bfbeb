/*
 * miuix drop-down preference that implements DisableTips by forwarding to its own
 * DisableTipsDelegate, so PreferenceListView can ask it for a tip while it is disabled.
 */
package com.miui.home.settings.preference;

import android.content.Context;
import android.util.AttributeSet;

import miuix.preference.DropDownPreference;

public class ListPreference extends DropDownPreference implements DisableTips {

    private DisableTipsDelegate mDisableTipsDelegate = new DisableTipsDelegate();

    public ListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void showDisableTips() {
        mDisableTipsDelegate.showDisableTips();
    }

}
