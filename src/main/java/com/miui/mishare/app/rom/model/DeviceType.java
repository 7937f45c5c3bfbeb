/*
 * Integer codes for device kinds: 0 means none, small consecutive values cover phones, tablets,
 * TVs, computers, speakers, cars, routers, cameras and several computer and handheld models, and
 * wearables get a separate high range.
 */
package com.miui.mishare.app.rom.model;

public final class DeviceType {
    public static final int NONE = 0;
    public static final int PHONE = 1;
    public static final int PAD = 2;
    public static final int TV = 3;
    public static final int PC = 4;
    public static final int SOUND = 5;
    public static final int VELA_WEAR = 6;
    public static final int VELA_SOUND = 7;
    public static final int MI_AUTOMOTIVE = 8; // 小米汽车
    public static final int ROUTER = 9;
    public static final int CAMERA = 10;
    public static final int IPHONE = 11;
    public static final int IPAD = 12;
    public static final int IMAC = 13;
    public static final int MACBOOK = 14;
    public static final int MAC_STUDIO = 15;
    public static final int MAC_MINI = 16;
    public static final int MAC_PRO = 17;
    /**
     * Wearable codes start at 0x1000001, far above the sequential codes, so the two ranges cannot
     * overlap.
     */
    public static final int MIWEAR_BLE_BAND = 0x1000001;
    public static final int MIWEAR_BLE_WATCH = 0x1000002;
    public static final int MIWEAR_DUAL_BAND = 0x1000003;
    public static final int MIWEAR_DUAL_WATCH = 0x1000004;
}
