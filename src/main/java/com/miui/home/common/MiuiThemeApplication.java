/*
 * Application subclass that, after the platform's own creation step, hands itself and its
 * application context to the bootstrap and initializer helpers, and forwards the new locale's
 * language whenever the configuration changes.
 */
package com.miui.home.common;

import android.app.Application;
import android.content.res.Configuration;

public class MiuiThemeApplication extends Application {
    private void init() {
        AppBootstrap.init(this);
        AppInitializer.initContext(getApplicationContext());
        AppInitializer.initDefaults(getApplicationContext());
    }

    @Override // android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        // The language is passed on before the superclass dispatches the change.
        AppBootstrap.setLanguage(newConfig.locale.getLanguage());
        super.onConfigurationChanged(newConfig);
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        init();
    }
}
