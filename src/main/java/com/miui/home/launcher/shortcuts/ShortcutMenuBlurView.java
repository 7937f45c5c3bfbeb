/*
 * Sizes a backdrop view larger than the display, oriented as portrait, when three-layer blur is
 * supported, and repositions it when split-state messages arrive. It subscribes to the event bus
 * only while attached to a window. Each SoscChangeMessage recomputes the horizontal gravity of its
 * FrameLayout params.
 */
package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.messages.SoscChangeMessage;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.state.api.IStateCenter;
import com.miui.launcher.sosc.module.SoscEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShortcutMenuBlurView extends View {

    public ShortcutMenuBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without three-layer blur the default measurement stays in place.
        if (!BlurUtilities.isThreeLayerBlurSupported()) {
            return;
        }
        SoscEvent soscEvent = LauncherSoscController.getInstance().getSoscEvent();
        int screenWidth = DeviceConfigs.getDeviceWidth(getContext());
        int screenHeight = DeviceConfigs.getDeviceHeight(getContext());
        // Outside fold large-screen mode, a landscape size is swapped so the measured backdrop
        // always uses portrait orientation.
        if (!DeviceConfigs.isInFoldDeviceLargeScreenMode(getContext()) && screenWidth > screenHeight) {
            MiuiHomeLog.debug("ShortcutMenuBlurView", String.format("onMeasure width=%s height=%s OrientationLandscape=%b",
                    screenWidth, screenHeight, DeviceConfigs.isScreenOrientationLandscape()));
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        // Example: 1080×2400 gives 1263×2807, with minimizedSize then added to the height.
        int width = Math.round(screenWidth / 0.85499996F);
        int height = Math.round(screenHeight / 0.85499996F) + soscEvent.minimizedSize;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistering on detach, so a detached view receives no
        // messages.
        AsyncTaskExecutorHelper.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AsyncTaskExecutorHelper.getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SoscChangeMessage message) {
        setShortcutMenuBlurOffset();
    }

    private void setShortcutMenuBlurOffset() {
        SoscEvent soscEvent = IStateCenter.Companion.getInstance().getSoscEvent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        // There are no layout params until the view has been added to a parent.
        if (params == null) {
            return;
        }
        // In a half split on a fold large screen, state 0 moves the view to the right and any
        // other state to the left; otherwise it stays centered. The cast assumes FrameLayout
        // params.
        if (soscEvent.isHalfSoscSplit() && DeviceConfigs.isInFoldDeviceLargeScreenMode(getContext())) {
            params.gravity = soscEvent.state == 0 ? Gravity.RIGHT : Gravity.LEFT;
        } else {
            params.gravity = Gravity.CENTER;
        }
        this.setLayoutParams(params);
    }
}
