/*
 * Drives one frame of a dock appear animation. For a fraction f, it blends each start/end pair
 * held in a DockAnimConfig through DockUtilitiesKt helpers. It writes the results straight onto
 * the dock view's translation, shadow color and scale.
 */
package com.miui.home.launcher.dock.anim;

import android.view.View;

import com.miui.home.launcher.dock.DockUtilitiesKt;

/**
 * apply translation
 */
public class DockAnimTranslationApplier {
    /**
     * Every property is recomputed from config on each call, so no state carries between frames
     * and any fraction can be applied in any order.
     */
    static void applyDockAppearFraction(View dockView, DockAnimConfig config, float f) {
        float dockViewStartTranslationX = config.getFromX();
        float dockViewEndTranslationX = config.getToX();
        float dockViewStartTranslationY = config.getFromY();
        float dockViewEndTranslationY = config.getToY();
        float dockViewStartTranslationZ = config.getFromZ();
        float dockViewEndTranslationZ = config.getToZ();
        float dockViewStartScale = config.getFromScale();
        float dockViewEndScale = config.getToScale();

        int startColor = config.getFromShadowColor();
        int endColor = config.getToShadowColor();
        int blendColor = DockUtilitiesKt.lerpColor(startColor, endColor, f);

        dockView.setTranslationX(DockUtilitiesKt.lerp(dockViewStartTranslationX, dockViewEndTranslationX, f));
        dockView.setTranslationY(DockUtilitiesKt.lerp(dockViewStartTranslationY,
                dockViewEndTranslationY, f));
        dockView.setTranslationZ(DockUtilitiesKt.lerp(dockViewStartTranslationZ, dockViewEndTranslationZ, f));

        // Both shadow kinds get the same blended color, so ambient and spot shadows stay matched.
        dockView.setOutlineAmbientShadowColor(blendColor);
        dockView.setOutlineSpotShadowColor(blendColor);
        // One value drives both axes, so the dock always scales uniformly.
        float scale = DockUtilitiesKt.lerp(dockViewStartScale, dockViewEndScale, f);
        dockView.setScaleX(scale);
        dockView.setScaleY(scale);
    }
}
