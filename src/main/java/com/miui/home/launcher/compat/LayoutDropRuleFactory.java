/*
 * Returns a new swap rule for phones and a new squeeze rule otherwise, on each call.
 */
package com.miui.home.launcher.compat;

public class LayoutDropRuleFactory {
    public LayoutDropRule createLayoutSqueezeRule(boolean isCellPhone) {
        if (isCellPhone) {
            return new LayoutDropRuleForSwapPlaces();
        } else {
            return new LayoutDropRuleSqueezePlaces();
        }
    }
}
