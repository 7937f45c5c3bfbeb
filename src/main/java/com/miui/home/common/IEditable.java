package com.miui.home.common;

/**
 * A home screen item that changes its look in edit mode.
 */
public interface IEditable {
    void setEditMode(boolean isEditMode, boolean playAnim);
}
