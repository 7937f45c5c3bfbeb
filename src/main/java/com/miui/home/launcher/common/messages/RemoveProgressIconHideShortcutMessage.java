/*
 * Event payload holding one View reference, set at construction and returned unchanged by getView.
 */
package com.miui.home.launcher.common.messages;

import android.view.View;

public class RemoveProgressIconHideShortcutMessage {
    private View iconView;

    public RemoveProgressIconHideShortcutMessage(View iconView) {
        this.iconView = iconView;
    }

    public View getView() {
        return iconView;
    }
}
