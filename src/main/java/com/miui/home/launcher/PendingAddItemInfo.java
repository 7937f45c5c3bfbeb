package com.miui.home.launcher;

import android.content.ComponentName;

import com.miui.home.model.api.ItemInfo;

import java.util.Optional;

public class PendingAddItemInfo extends ItemInfo {
    public ComponentName componentName;

    // Falls back to componentName when the base item has no target component.
    @Override
    public ComponentName getTargetComponent() {
        // Uses the base class target first and componentName only when that is null.
        return Optional.ofNullable(super.getTargetComponent()).orElse(componentName);
    }
}
