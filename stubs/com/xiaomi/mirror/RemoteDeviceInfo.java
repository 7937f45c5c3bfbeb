package com.xiaomi.mirror;

/** Stand-in for the mirror service's remote device record (not served): the device id and its mirror status. */
public class RemoteDeviceInfo {
    private final String mId;
    private final int mMirrorEnabled;

    public RemoteDeviceInfo(String id, int mirrorEnabled) {
        mId = id;
        mMirrorEnabled = mirrorEnabled;
    }

    public String getId() {
        return mId;
    }

    /** The device's mirror status code (not a flag, despite the name). */
    public int isMirrorEnabled() {
        return mMirrorEnabled;
    }
}
