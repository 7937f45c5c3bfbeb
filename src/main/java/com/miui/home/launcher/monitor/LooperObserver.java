package com.miui.home.launcher.monitor;

/**
 * Base for looper observers, with empty frame hooks and a flag that is true between dispatchBegin
 * and dispatchEnd. Subclasses that override the dispatch hooks must call super, or isDispatchBegin
 * no longer tracks dispatch state.
 */
public abstract class LooperObserver {

  private boolean isDispatchBegin = false;

  public void dispatchBegin(long beginNs, long cpuBegin, long token) {
    isDispatchBegin = true;
  }

  public void dispatchEnd(long beginNs, long cpuBegin, long endNs, long cpuEnd, long token, boolean isBelongFrame) {
    isDispatchBegin = false;
  }

  public void doFrame(String focusedActivity,
                      long startNs,
                      long endNs,
                      long isVsyncFrame,
                      long intendedFrameTimeNs,
                      long inputCostNs,
                      long animationCostNs) {
  }

  /**
   * True between dispatchBegin and the matching dispatchEnd.
   */
  public boolean isDispatchBegin() {
    return isDispatchBegin;
  }
}
