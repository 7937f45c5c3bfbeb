package com.miui.home.launcher.maml;

/**
 * A widget theme: a replacement MaML path plus handlers for named events.
 */
public interface Theme {

    /**
     *  return theme path to reload
     *
     * @return path on device
     */
    String getPath();
    String name();
    /**
     * Theme will be applied to target view
     * @param target applied view
     */
    void handle(ThemeSupport target, String event);
    /**
     * sendEvent() calls handle() only for events this returns true for.
     */
    boolean accept(String event);

    /**
     * 1 hides the title but keeps its space, 2 removes the title space.
     */
    int getTitleStyle();
}
