/*
 * Contract for rules that fill dstOccupied from srcOccupied after a single- or multi-item drag,
 * returning a boolean result to the caller.
 */
package com.miui.home.launcher.compat;

import com.miui.home.launcher.bean.SqueezeInfo;
import com.miui.home.launcher.bean.SqueezeParameter;

public interface LayoutSqueezeRule {
    boolean squeezeFromSingleDrag(SqueezeParameter squeezeParameter, SqueezeInfo[][] srcOccupied, SqueezeInfo[][] dstOccupied);
    boolean squeezeFromMultipleDrag(SqueezeParameter squeezeParameter, SqueezeInfo[][] srcOccupied, SqueezeInfo[][] dstOccupied);
}
