/*
 * When handed a LayoutInflater that has no Factory2 yet, installs a LauncherWidgetLayoutFactory;
 * an existing factory is kept, and other objects are ignored.
 */
package com.miui.home.launcher.widget.device;

import android.view.LayoutInflater;

class LitePadMIUIWidgetDeviceAdapter implements MIUIWidgetDeviceAdapter {
    public void getSystemService(Object service) {
        if (service instanceof LayoutInflater) {
            LayoutInflater layoutInflater = (LayoutInflater) service;
            if (layoutInflater.getFactory2() == null) {
                layoutInflater.setFactory2(new LauncherWidgetLayoutFactory());
            }
        }
    }
}
