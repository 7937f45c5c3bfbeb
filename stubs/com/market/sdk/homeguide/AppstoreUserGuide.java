package com.market.sdk.homeguide;

import android.graphics.Bitmap;

import java.util.function.BooleanSupplier;

/** Stand-in for the market SDK's home screen guide (not served): no market service asks for a guide, so none is shown. */
public class AppstoreUserGuide {
    public boolean needShowUserGuide() {
        return false;
    }

    /** The package the guide points at: none, as no guide is asked for. */
    public String getTargetPackageName() {
        return null;
    }

    /** No market service is reachable to show the guide. */
    public void tryShowUserGuide(Bitmap homeScreen, HomeUserGuideData data, BooleanSupplier cancelChecker) {
    }
}
