package com.miui.home.launcher.maml;

import java.util.function.Consumer;

/**
 * A view that can have a Theme applied to it.
 */
public interface ThemeSupport {
    /**
     * @param theme theme will be applied
     * @param callback callback after apply finish
     * @return true if can apply
     */
    boolean apply(Theme theme, Consumer<Void> callback);

    MaMlHostView getHostView();

    /**
     * Returns null when no theme is applied.
     */
    Theme getTheme();
}
