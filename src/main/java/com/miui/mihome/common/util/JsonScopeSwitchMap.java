/*
 * Holds a lookup table that turns each JsonScope constant into a case number from 1 to 5 for
 * switch statements over that enum, filled once when the class is initialized.
 */
package com.miui.mihome.common.util;

// JsonScope 枚举序号到 switch 分支编号的映射表
class JsonScopeSwitchMap {
    /**
     * Indexed by ordinal and sized to the enum; a constant that gets no entry keeps 0, which
     * matches no case.
     */
    static final int[] $SwitchMap$com$miui$mihome$common$util$JsonScope = new int[JsonScope.values().length];

    static {
        // Each assignment has its own catch, so a constant missing at run time (NoSuchFieldError)
        // leaves only its own slot at 0 while the rest are still filled.
        try {
            $SwitchMap$com$miui$mihome$common$util$JsonScope[JsonScope.EMPTY_DOCUMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miui$mihome$common$util$JsonScope[JsonScope.EMPTY_ARRAY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miui$mihome$common$util$JsonScope[JsonScope.NONEMPTY_ARRAY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miui$mihome$common$util$JsonScope[JsonScope.DANGLING_NAME.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miui$mihome$common$util$JsonScope[JsonScope.NONEMPTY_DOCUMENT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
