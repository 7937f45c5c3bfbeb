package com.xiaomi.dist.common;

import java.util.Arrays;

/**
 * 设备类型
 *
 */
public enum DeviceType {
    /* 0x00 - 无设备 */
    NONE(0),
    /* 0x01 - 小米手机 */
    PHONE(1),
    /* 0x02 - MiPad */
    PAD(2),
    /* 0x03 - 智能电视 */
    TV(3),
    /* 0x04 - 小米电脑 */
    PC(4),
    /* 0x05 - 智能音箱 */
    SOUND(5),
    /* 0x06 -Vela穿戴设备 */
    VELA_WEAR(6),
    /* 0x07 -Vela音箱设备 */
    VELA_SOUND(7),
    /* 0x08 -小车 */
    MI_AUTOMOTIVE(8),
    /* 0x09 -Router */
    ROUTER(9),
    /* 0x0a -监控摄像头 */
    CAMERA(10),

    /* 0x12 -智能 AR 眼镜 */
    GLASSES(18);

    DeviceType(int type) {
        this.type = type;
    }
    // 把int值转化为对应的DeviceType，如果没有找到返回无设备
    public static DeviceType valueOf(int type) {
        // Linear scan over all constants. An unlisted code such as 11 also yields NONE, so callers
        // cannot tell it apart from an explicit 0.
        return Arrays.stream(values())
                .filter((eItem) -> (eItem.type == type))
                .findFirst()
                .orElse(NONE);
    }
    // 返回其对应的int值
    public int asIntType() {
        return type;
    }

    private final int type;
}
