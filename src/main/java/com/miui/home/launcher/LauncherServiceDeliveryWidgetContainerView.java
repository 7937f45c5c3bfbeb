/*
 * A widget container that clips its content to a rounded rectangle and applies widget blur to its
 * child. Its accessibility description comes from a string resource. Blur is applied when a child
 * is added, when the view attaches, and when the UI mode changes; it is cleared on detach. While
 * mShouldClearBlur is true, blur is not applied, and setOrClearBlur changes that flag. A copy of
 * the last configuration is kept so configuration changes can be diffed.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.miui.home.app.R;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.widget.RoundedCornerEnforcement;

public class LauncherServiceDeliveryWidgetContainerView extends LauncherWidgetContainerView {
    private Configuration mConfiguration;
    /**
     * Blur starts suppressed when the app configuration reports that home blur is unsupported.
     */
    private boolean mShouldClearBlur = !ApplicationConfig.isSupportHomeBlur;
    /**
     * The most recently added child; the blur calls act only on this view.
     */
    private View mChild;

    public LauncherServiceDeliveryWidgetContainerView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public LauncherServiceDeliveryWidgetContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A copy is stored so the later diff compares against the previous values, and setTo
        // updates the copy in place.
        mConfiguration = new Configuration(context.getResources().getConfiguration());
        setContentDescription(context.getResources().getString(R.string.name_aireco_name));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOutLine();
    }

    private void setOutLine() {
        // The outline is rebuilt on every layout from the current size. For example, a 200x100
        // view with radius 24 yields a 0,0,200,100 rectangle with 24-pixel corners. A zero width
        // or height, or a non-positive radius, gives an empty outline instead.
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = getWidth();
        rect.top = 0;
        rect.bottom = getHeight();
        float radius = RoundedCornerEnforcement.computeEnforcedRadius(getContext());
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (rect.isEmpty() || radius <= 0) {
                    outline.setEmpty();
                } else {
                    outline.setRoundRect(rect, radius);
                }
            }
        });
        // invalidateOutline makes the new provider take effect, and clipping then trims drawing to
        // the rounded shape.
        invalidateOutline();
        setClipToOutline(true);
    }

    @Override
    public void onViewAdded(View child) {
        // The child is recorded before blur is applied, because setBlurIfSupported returns early
        // while mChild is null.
        mChild = child;
        super.onViewAdded(child);
        setBlurIfSupported();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setBlurIfSupported();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearBlurIfSupported();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a UI-mode difference triggers reapplying blur. The stored configuration is updated
        // in every case, so the next diff is relative to this one.
        if ((newConfig.diff(mConfiguration) & ActivityInfo.CONFIG_UI_MODE) != 0) {
            setBlurIfSupported();
        }
        mConfiguration.setTo(newConfig);
    }

    /**
     * Requires a child. It is skipped while clearing is requested or when widget blur is
     * unsupported. Otherwise it sets blur, the background blend colors, and a radius taken from
     * the shortcut_menu_layer_blur_radius dimension.
     */
    public void setBlurIfSupported() {
        if (mChild == null) {
            return;
        }
        if (!mShouldClearBlur && BlurUtilities.isWidgetBlurSupported()) {
            BlurUtilities.setWidgetOrMaMlBlur(mChild);
            BlurUtilities.setWidgetBackgroundBlendColors(mChild);
            BlurUtilities.setBlurRadius(mChild, getResources().getDimensionPixelSize(R.dimen.shortcut_menu_layer_blur_radius));
        }
    }

    public void clearBlurIfSupported() {
        // Clears blur regardless of mShouldClearBlur, so it runs on every detach.
        if (BlurUtilities.isWidgetBlurSupported() && mChild != null) {
            BlurUtilities.clearWidgetOrMaMlBlur(mChild);
        }
    }

    public void setOrClearBlur(boolean shouldClearBlur) {
        // The flag is stored so that later add, attach and UI-mode events follow the same choice.
        mShouldClearBlur = shouldClearBlur;
        if (shouldClearBlur) {
            clearBlurIfSupported();
        } else {
            setBlurIfSupported();
        }
    }
}
