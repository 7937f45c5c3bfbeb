/*
 * Chooses the squeeze rule: LayoutSwapPlaces on pads, LayoutSqueezePlaces otherwise.
 */
package com.miui.home.launcher.compat;

public class LayoutSqueezeRuleFactory {
    public LayoutSqueezeRule createLayoutSqueezeRule(boolean isPad) {
        if (isPad) {
            return new LayoutSwapPlaces();
        }
        return new LayoutSqueezePlaces();
    }
}
