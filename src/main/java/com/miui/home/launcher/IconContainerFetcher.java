/*
 * Finds the nearest ancestor of a view that implements IconContainer.
 */
package com.miui.home.launcher;

import android.view.View;
import android.view.ViewParent;

import java.util.Optional;

public class IconContainerFetcher {
    /**
     * The walk starts at the parent, so the view itself is never returned. The result is empty for
     * a null view or when no ancestor implements IconContainer.
     */
    public <T extends View> Optional<IconContainer> getIconContainerFromItemInfo(T view) {
        if (view == null) {
            return Optional.empty();
        }
        ViewParent target = view.getParent();
        while (target != null && !(target instanceof IconContainer)) {
            target = target.getParent();
        }
        if (target == null) {
            return Optional.empty();
        }
        return Optional.of((IconContainer) target);
    }
}
