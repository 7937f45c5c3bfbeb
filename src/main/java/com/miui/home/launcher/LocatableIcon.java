package com.miui.home.launcher;

/**
 * Interface for icons that have a locating state.
 */
public interface LocatableIcon {

    /**
     * Get whether this icon is in locating status.
     * @return the status of whether the icon is locating
     */
    boolean isIconLocating();

    /**
     * Set whether this icon is in locating status.
     * @param isLocating new status value to set
     */
    void setIconLocating(boolean isLocating);

}
