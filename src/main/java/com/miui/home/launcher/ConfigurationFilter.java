/*
 * Decides whether a Configuration should be handled. The shared instance is chosen once, when
 * Holder loads: it accepts every configuration unless DeviceConfigs.isSpecialFDevice is true, in
 * which case it accepts only the default screen type.
 */
package com.miui.home.launcher;

import android.content.res.Configuration;

import com.miui.home.common.device.DeviceConfigs;

public interface ConfigurationFilter {

    boolean accept(Configuration configuration);


    static ConfigurationFilter getInstance(){
        return Holder.sInstance;
    }

    class DefaultDeviceFilter implements ConfigurationFilter{
        @Override
        public boolean accept(Configuration configuration) {
            return true;
        }
    }

    class FlipDeviceFilter implements ConfigurationFilter{
        @Override
        public boolean accept(Configuration configuration) {
            return DeviceConfigs.isDefaultScreenType(configuration);
        }
    }

    /**
     * Loaded on the first getInstance call, so the device check runs once and its result is kept
     * for the process.
     */
    class Holder{
        static ConfigurationFilter sInstance;
        static {
            sInstance = DeviceConfigs.isSpecialFDevice() ? new FlipDeviceFilter() : new DefaultDeviceFilter();
        }
    }
}
