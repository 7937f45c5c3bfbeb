package com.miui.mishare.app.adapter;

import android.content.Context;

import com.miui.mishare.app.model.MiShareDevice;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the share service's device list (not served): the devices in the order they came, by id. */
public class MiShareDeviceAdapter {
    private final Map<String, MiShareDevice> mDevices = new LinkedHashMap<>();

    public MiShareDeviceAdapter(Context context) {
    }

    public void addOrUpdateDevice(MiShareDevice device) {
        mDevices.put(device.deviceId, device);
    }

    public void removeDevice(String deviceId) {
        mDevices.remove(deviceId);
    }

    public void clear() {
        mDevices.clear();
    }
}
