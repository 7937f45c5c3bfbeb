/*
 * Frame layout that sizes itself from split-screen events. On a split pad in landscape it takes
 * the event's bounds and docks left or right by the event's state; otherwise it fills its parent.
 * It reapplies the Launcher's last event after a configuration change and applies each event
 * passed to onSoscEvent.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;

public class SplitLayerFrameLayout extends FrameLayout implements SoscingView {
    public SplitLayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Context context = getContext();
        if (context instanceof Launcher) {
            SoscEvent oldEvent = ((Launcher) context).mLastEvent;
            loadSoscLayout(oldEvent);
        }
    }

    protected void loadSoscLayout(SoscEvent event) {
        FrameLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        if (DeviceConfig.isSoscSplitOnPadLandscape()) {
            // Needs a FrameLayout parent (the params cast) and a non-null event on this path.
            // State 1 docks left and any other state docks right.
            params.width = event.bounds.width();
            params.height = event.bounds.height();
            params.gravity = event.state == 1 ? Gravity.LEFT : Gravity.RIGHT;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The pivot is the screen centre, not the view's own centre; a 2560x1600 screen gives
        // pivotX 1280 and pivotY 800.
        setPivotX(DeviceConfig.getScreenWidth() >> 1);
        setPivotY(DeviceConfig.getScreenHeight() >> 1);
        requestLayout();
    }

    @Override
    public void onSoscEvent(SoscEvent oldEvent, SoscEvent newEvent) {
        loadSoscLayout(newEvent);
    }

    @Override
    public boolean onInterceptSoscEvent(SoscEvent oldEvent, SoscEvent newEvent) {
        // True only for a switch between state 0 and state 1 in either direction; 1 to 1, or 0 to
        // 2, gives false.
        return (oldEvent.state == 0
                && newEvent.state == 1) ||
                (oldEvent.state == 1
                        && newEvent.state == 0);
    }
}
