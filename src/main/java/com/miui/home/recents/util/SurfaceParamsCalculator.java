package com.miui.home.recents.util;

/** Adds the surface params of one kind of animation target to a frame. */
public interface SurfaceParamsCalculator {
    /** Gives the helper whose transforms the calculator reads; calculators that read none ignore it. */
    default void attachClipAnimationHelper(ClipAnimationHelper clipAnimationHelper) {
    }

    void calculateSurfacesParams(SurfaceCalculatorParams params);
}
