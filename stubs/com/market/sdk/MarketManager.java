package com.market.sdk;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

import com.market.sdk.homeguide.AppstoreUserGuide;

/**
 * Stand-in for the app market SDK (not served): tells whether the market app is installed and
 * enabled; no market service is reachable, so guides and float downloads never start.
 */
public class MarketManager {
    private static final String MARKET_PACKAGE_NAME = "com.xiaomi.market";
    private static final MarketManager sInstance = new MarketManager();

    private final AppstoreUserGuide mUserGuide = new AppstoreUserGuide();
    private final FloatCardManager mFloatCardManager = new FloatCardManager();

    private MarketManager() {
    }

    public static MarketManager getManager() {
        return sInstance;
    }

    public boolean isAppStoreEnabled() {
        try {
            return ActivityThread.currentApplication().getPackageManager()
                    .getApplicationInfo(MARKET_PACKAGE_NAME, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public AppstoreUserGuide getAppstoreUserGuide() {
        return mUserGuide;
    }

    public FloatCardManager getFloatCardManager() {
        return mFloatCardManager;
    }
}
