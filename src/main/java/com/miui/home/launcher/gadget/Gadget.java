package com.miui.home.launcher.gadget;

import android.content.Context;
import android.widget.FrameLayout;

import com.miui.home.model.api.ItemInfo;

/**
 * A home-screen gadget view (clock, weather, photo frame...). The launcher drives it through the
 * lifecycle callbacks below; each one is a hook that a gadget overrides for the events it needs.
 */
public abstract class Gadget extends FrameLayout implements com.miui.home.launcher.WidgetSizeUpdater {

    public Gadget(Context context) {
        super(context);
    }

    /** The screen the gadget sits on, from its item info tag; -1 when not placed. */
    public long getScreenId() {
        Object tag = getTag();
        return tag instanceof ItemInfo ? ((ItemInfo) tag).screenId : -1;
    }

    /** The cell size changed: lays the gadget out again. */
    @Override
    public void updateWidgetSize() {
        post(this::requestLayout);
    }

    @Override
    public void updateSizeOnIconSizeChanged() {
        updateWidgetSize();
    }

    /** Called once the view is set up, before it shows. */
    public void onCreate() {
    }

    /** Called when the gadget leaves the launcher for good (view recycled or launcher destroyed). */
    public void onDestroy() {
    }

    /** Called when the user puts the gadget on a screen. */
    public void onAdded() {
    }

    /** Called when the user removes the gadget from the home screen. */
    public void onDeleted() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Edit mode was entered; the gadget may take touches again. */
    public void onEditNormal() {
    }

    /** Edit mode disables the gadget's own touches. */
    public void onEditDisable() {
    }

    /** The wallpaper colours changed; a gadget drawing text over it may switch between dark and light. */
    public void onWallpaperColorChanged() {
    }

    /** The view to redraw when edit mode changes for the no-word layout; null means the gadget itself. */
    public android.view.View invalidateViewWhenEditModeChange() {
        return null;
    }
}
