/*
 * Fragment base that, after each configuration change, calls one of two subclass hooks chosen by
 * the orientation ResponseUtil reports.
 */
package com.miui.home.settings.response;

import android.content.res.Configuration;

import androidx.fragment.app.Fragment;

public abstract class ResponseFragment extends Fragment {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The branch follows ResponseUtil.isPortrait(), not newConfig.
        if (ResponseUtil.isPortrait()) {
            responsePortrait();
        } else {
            responseLandscape();
        }
    }

    protected abstract void responsePortrait();

    protected abstract void responseLandscape();
}
