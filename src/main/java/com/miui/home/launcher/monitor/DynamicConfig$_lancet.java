/*
 * Holds an empty static stub, marked as a Lancet proxy for MatrixLog.i, which DynamicConfig calls
 * to log changed values.
 */
package com.miui.home.launcher.monitor;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class DynamicConfig$_lancet {
    DynamicConfig$_lancet() {
    }

    @Proxy("i")
    @TargetClass("com.tencent.matrix.util.MatrixLog")
    static void com_miui_home_launcher_aop_LogHooker_mi(String tag, String format, Object[] args) {
    }
}
