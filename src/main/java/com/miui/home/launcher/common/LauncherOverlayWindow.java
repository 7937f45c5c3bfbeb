/*
 * Wraps one bottom-centered translucent window added through WindowManager. Parameters are built
 * in the constructor, setContentView attaches a single content view, and later focus, size and
 * visibility changes are pushed with updateViewLayout while content is attached. Settings made
 * while nothing is attached stay in the parameters and take effect when the view is added, and
 * release detaches the view so that a new one may be set.
 */
package com.miui.home.launcher.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.miui.launcher.utils.ReflectUtils;

public class LauncherOverlayWindow {
    private final String TAG = "LauncherOverlayWindow";

    private final int TYPE_LAUNCHER_OVERLAY_WINDOW = 2001;

    private final int PRIVATE_FLAG_NO_MOVE_ANIMATION = 0x00000040;

    private boolean mSupportResize = true;

    /**
     * -1 until resize applies a size; isFullScreenMode treats a height of -1, the initial value
     * and also MATCH_PARENT, as full screen.
     */
    private int mCurrentWindowHeight = -1;
    private int mCurrentWindowWidth = -1;
    private final String PRIVATE_FLAGS_FIELD_NAME = "privateFlags";
    private final WindowManager.LayoutParams mLayoutParams;
    private ViewGroup mContent;
    private WindowManager mWindowManager;

    public LauncherOverlayWindow(Context context, String title) {
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = TYPE_LAUNCHER_OVERLAY_WINDOW;

        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        mLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mLayoutParams.setTitle(title);
        com.miui.home.recents.util.Utilities.setFitInsetsTypes(mLayoutParams, 0);
        // The move animation starts disabled through a reflective call on the layout params.
        setCanPlayMoveAnimation(false);

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setContentView(ViewGroup content) {
        if (mContent != null) {
            // Only one content view may be attached; release must run before a new one is set.
            throw new IllegalStateException("already set a content view");
        }
        mContent = content;
        mWindowManager.addView(content, mLayoutParams);
    }

    public void setTrustedOverlay() {
        ReflectUtils.callObjectMethod(mLayoutParams, Void.class, "setTrustedOverlay", null, null);
    }

    public void setCanPlayMoveAnimation(boolean canPlay) {
        ReflectUtils.callObjectMethod(mLayoutParams, Void.class, "setCanPlayMoveAnimation",
                new Class[]{boolean.class}, new Object[]{canPlay});
    }

    public void enableFocus(boolean enable) {
        if (enable) {
            // Enabling clears both focus-blocking flags and disabling sets them; with no content
            // attached the change waits for setContentView.
            mLayoutParams.flags &=
                    ~(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        if (mContent != null) {
            mWindowManager.updateViewLayout(mContent, mLayoutParams);
        }
    }

    public void enableResizeSupport(boolean enabled) {
        mSupportResize = enabled;
    }

    public void resize(int width, int height) {
        Log.i(TAG, "resize: w=" + width + ", h=" + height + ", mSupportResize=" + mSupportResize +
                ", mCurrentWindowWidth=" + mCurrentWindowWidth
                + ", mCurrentWindowHeight=" + mCurrentWindowHeight + ", mContent=" + mContent);
        if (mContent == null || !mSupportResize) return;
        // Skips redundant layout updates; the cached size survives release, so after re-attaching,
        // a resize to the same size is not reapplied.
        if (mCurrentWindowWidth == width && mCurrentWindowHeight == height) return;

        mLayoutParams.width = width;
        mLayoutParams.height = height;
        mCurrentWindowWidth = width;
        mCurrentWindowHeight = height;
        mWindowManager.updateViewLayout(mContent, mLayoutParams);
    }

    public void show(boolean enable) {
        if (mContent != null) {
            mContent.setVisibility(enable ? View.VISIBLE : View.GONE);
            mWindowManager.updateViewLayout(mContent, mLayoutParams);
        }
    }

    /**
     * True until resize applies a height, or when the applied height is -1.
     */
    public boolean isFullScreenMode() {
        return mCurrentWindowHeight == -1;
    }

    public void setLayoutParams(int layoutInDisplayCutoutMode) {
        // Only stored; it takes effect at the next addView or updateViewLayout.
        mLayoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    public void release() {
        if (mContent != null) {
            // Nulling mContent lets setContentView be called again and turns later updates into
            // no-ops.
            mWindowManager.removeView(mContent);
            mContent = null;
        }
    }
}
