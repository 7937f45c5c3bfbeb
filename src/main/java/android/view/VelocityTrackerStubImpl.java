/*
 * Reports whether reverse scroll optimization is on by asking the ScrollerOptimizationManager
 * singleton on every call; nothing is cached.
 */
package android.view;

import miui.hardware.input.overscroller.ScrollerOptimizationManager;

public class VelocityTrackerStubImpl extends VelocityTrackerStub {
    public boolean getReverseOptimizeEnableStatus() {
        return ScrollerOptimizationManager.getInstance().getReverseOptimizeEnableStatus();
    }
}
