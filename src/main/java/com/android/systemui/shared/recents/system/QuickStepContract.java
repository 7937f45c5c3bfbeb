package com.android.systemui.shared.recents.system;

/** The keys of the bundle the system UI hands the launcher's overview service on connecting. */
public class QuickStepContract {
    public static final String KEY_EXTRA_SYSUI_PROXY = "extra_sysui_proxy";
    public static final String KEY_EXTRA_MIUI_SYSUI_PROXY = "extra_miui_sysui_proxy";
}
