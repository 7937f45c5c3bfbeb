/*
 * A top-menu button. A tap asks the launcher to set its editing state to 7 and records the tap as
 * "finish".
 */
package com.miui.home.launcher.multiselect;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.launcher.Launcher;

public class FinishContainer extends TopMenuContainer {

    public FinishContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Set after the superclass's `onFinishInflate`, which looks up the image view this call
        // uses.
        setImageResource(R.drawable.multi_select_finish_icon);
        setOnClickListener((v) -> {
            Launcher launcher = Application.getLauncher();
            // If there is no launcher instance, the tap is ignored.
            if (null == launcher) {
                return;
            }
            launcher.setEditingState(7, null, new EditStateChangeReason("event_finish_button"));
            AnalyticalDataCollector.trackEditModeTopMenuClickEvent("finish");
        });
    }
}
