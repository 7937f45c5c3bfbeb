/*
 * Contract for parsing a single upgrade layout item.
 */
package com.miui.home.model.core.upgradelayout;

public interface UpgradeLayoutNode {
    void parse(UpgradeLayoutContext context);
}
