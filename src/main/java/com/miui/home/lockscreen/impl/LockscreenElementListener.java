package com.miui.home.lockscreen.impl;

import com.miui.home.lockscreen.core.ElementInfo;

/**
 * Takes the unlockers that the screen's elements register and answers what the configuration says
 * about an element.
 */
public interface LockscreenElementListener {
    void addUnlockerElement(UnlockerScreenElement element);

    void removeUnlockerElement(UnlockerScreenElement element);

    /** The configured element of that id, or null. */
    ElementInfo getScreenElement(String id);
}
