package com.miui.enterprise;

/** Stand-in for the OS enterprise app policy (not served): names the per-package setting. */
public class ApplicationHelper {
    /** The enterprise setting that holds the package's policy flags. */
    public static String buildPackageSettingKey(String pkg) {
        return "ep_package_flag_" + pkg;
    }

    /** The OS hook that the stub registry fills with the implementation. */
    public static class Stub {
    }
}
