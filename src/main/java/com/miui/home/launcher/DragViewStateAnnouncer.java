/*
 * Reports drag state to accessibility services. It sets a view's content description, then sends a
 * view-selected event half a second later.
 */
package com.miui.home.launcher;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.miui.home.common.device.DeviceConfigs;

class DragViewStateAnnouncer implements Runnable {
    private final View mTargetView;

    private DragViewStateAnnouncer(View targetView) {
        mTargetView = targetView;
    }

    void announce(CharSequence text) {
        mTargetView.setContentDescription(text);

        mTargetView.removeCallbacks(this);
        // Removing the pending callback before posting debounces the event. Several announcements
        // within 500 ms send one event, which carries the latest text.
        mTargetView.postDelayed(this, 500);
    }

    public void cancel() {
        mTargetView.removeCallbacks(this);
    }

    public void run() {
        mTargetView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /**
     * Returns null when accessibility is off, so callers must check for null before calling
     * announce or cancel.
     */
    static DragViewStateAnnouncer createFor(View view) {
        return DeviceConfigs.isAccessibilityEnabled() ? new DragViewStateAnnouncer(view) : null;
    }
}
