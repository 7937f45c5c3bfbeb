package com.miui.home.resourcebrowser;

import android.os.Bundle;

import com.android.thememanager.activity.ThemeTabActivity;

/**
 * Entry of the older theme screens into the theme browser: before the browser reads its intent,
 * the subclass may add its extras to it.
 */
public abstract class ResourceTabActivity extends ThemeTabActivity {
    /** The intent extras the browser opens with; kind names the browser ("theme"). */
    protected Bundle prepareBundle(Bundle bundle, String kind) {
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        getIntent().replaceExtras(prepareBundle(extras != null ? extras : new Bundle(), "theme"));
        super.onCreate(savedInstanceState);
    }
}
