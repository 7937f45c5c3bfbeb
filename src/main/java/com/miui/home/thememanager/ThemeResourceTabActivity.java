/*
 * Tab screen for theme resources that initializes the app, then adds theme extras to each bundle
 * before the base class prepares it.
 */
package com.miui.home.thememanager;

import android.os.Bundle;

import com.miui.home.common.AppInitializer;
import com.miui.home.resourcebrowser.ResourceTabActivity;

public class ThemeResourceTabActivity extends ResourceTabActivity {
    @Override
    protected Bundle prepareBundle(Bundle bundle, String kind) {
        AppInitializer.initialize(this, false, true);
        return super.prepareBundle(ThemeBundleHelper.addThemeExtras(bundle, kind, this), kind);
    }
}
