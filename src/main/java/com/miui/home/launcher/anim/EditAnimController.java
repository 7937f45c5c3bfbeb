package com.miui.home.launcher.anim;

import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.EditStateChangeReason;

/**
 * Animates one cell layout into and out of edit mode.
 */
public abstract class EditAnimController {
    protected final CellLayout mCellLayout;

    public EditAnimController(CellLayout cellLayout) {
        mCellLayout = cellLayout;
    }

    public abstract void startEditAnim(boolean isEnterEdit, EditStateChangeReason reason);

    /** Recomputes the animation parameters after the layout's size or grid changed. */
    public abstract void updateParam();
}
