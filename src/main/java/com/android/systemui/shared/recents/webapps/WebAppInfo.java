package com.android.systemui.shared.recents.webapps;

import android.content.ComponentName;

/** A web app that runs in its own activity: the activity and the label to show for it. */
public class WebAppInfo {
    public final ComponentName mComponent;
    public final String mLabel;

    public WebAppInfo(ComponentName component, String label) {
        mComponent = component;
        mLabel = label;
    }
}
