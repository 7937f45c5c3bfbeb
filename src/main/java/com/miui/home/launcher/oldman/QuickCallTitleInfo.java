/*
 * Item info for the quick-call title, built with the fixed values 0, 0, 3 and 1 passed to
 * ItemInfo.
 */
package com.miui.home.launcher.oldman;

import com.miui.home.model.api.ItemInfo;

public class QuickCallTitleInfo extends ItemInfo {
    public QuickCallTitleInfo() {
        super(0, 0, 3, 1);
    }
}
