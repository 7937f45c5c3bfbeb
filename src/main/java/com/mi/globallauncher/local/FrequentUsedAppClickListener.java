package com.mi.globallauncher.local;

import android.view.View;

/** Told of taps and long presses on a frequently used app. */
public interface FrequentUsedAppClickListener {
    void onAppClick(View view);

    void onAppLongClick(View view);
}
