package com.zalsalin.dax;

/**
 * Output ports that each keep their own tuning in the spatializer effect; {@link #toInt()} is the
 * port number that the effect parameters carry.
 */
public enum DsTuning {
    internal_speaker(0),
    headphone(1),
    bluetooth(2),
    usb(3);

    private final int mPort;

    DsTuning(int port) {
        mPort = port;
    }

    public int toInt() {
        return mPort;
    }
}
