package com.miui.home.library.mirror;

/**
 * Interface for views that provide an extended {@link MirrorContextView}.
 */
public interface MirrorContextView {
    /**
     * Return {@link MirrorMenuListener}.
     *
     * @return {@link MirrorMenuListener} or null
     */
    default MirrorMenuListener getMirrorMenuListener() {
        // Returning null means the view offers no menu listener, and the compat layer then passes
        // null through to the mirror manager.
        return null;
    }

    /**
     * Return {@link MirrorDragListener}.
     *
     * @return {@link MirrorDragListener} or null
     */
    default MirrorDragListener getMirrorDragListener() {
        return null;
    }
}
