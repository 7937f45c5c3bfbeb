package com.miui.home.main;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

/**
 * A settings row that shows a ready-made view, used for the tips at the end of the settings.
 */
class FooterPreference extends Preference {
    private final View mView;

    FooterPreference(Context context, GeneralSettings settings, View view) {
        super(context);
        mView = view;
        setSelectable(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }
}
