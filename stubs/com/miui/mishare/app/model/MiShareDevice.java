package com.miui.mishare.app.model;

/** Stand-in for the share service's nearby device (not served): its id and whether it is a global device. */
public class MiShareDevice {
    public String deviceId;
    public boolean isGlobalDevice;
}
