/*
 * A top-menu button that, when tapped, asks the launcher to build folders automatically and
 * records the tap as "group". It can also blur itself.
 */
package com.miui.home.launcher.multiselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;

public class GroupContainer extends TopMenuContainer {

    public GroupContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Blurs the button the way the drop targets do, or clears the blur. */
    public void setViewBlurs(boolean blur) {
        // Blur radius is 25 in both directions. `RenderEffect` exists only from API 31.
        setRenderEffect(blur ? android.graphics.RenderEffect.createBlurEffect(25f, 25f,
                android.graphics.Shader.TileMode.CLAMP) : null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setImageResource(R.drawable.multi_select_group_icon);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher launcher = Application.getLauncher();
                if (null == launcher) {
                    return;
                }

                // Taps are dropped while the workspace scrolls.
                if (launcher.getWorkspace().isScrolling()) {
                    return;
                }

                // On release, `onTouchEvent` moves pressed back to normal before the click is
                // dispatched, so a real tap passes this check. A gone button does not.
                if (!isNormalState()) {
                    return;
                }

                launcher.autoFolder();
                AnalyticalDataCollector.trackEditModeTopMenuClickEvent("group");
            }
        });
    }
}
