package com.miui.home.common.install;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The apps the system can install on demand (preloads that are not installed yet), with the
 * title and icon their placeholders show.
 */
public class MIUIAutoInstallsHelper {
    private static final MIUIAutoInstallsHelper sInstance = new MIUIAutoInstallsHelper();

    private final Map<String, String[]> mPackages = new LinkedHashMap<>();

    public static MIUIAutoInstallsHelper getInstance() {
        return sInstance;
    }

    /** Registers an auto-install app with its placeholder title and icon resource. */
    public synchronized void addPackage(String packageName, String title, String icon) {
        mPackages.put(packageName, new String[]{title, icon});
    }

    public synchronized boolean canAutoInstall(String packageName) {
        return packageName != null && mPackages.containsKey(packageName);
    }

    public synchronized String getPackageTitle(String packageName, String defValue) {
        String[] entry = mPackages.get(packageName);
        return entry != null && entry[0] != null ? entry[0] : defValue;
    }

    public synchronized String getPackageIcon(String packageName, String defValue) {
        String[] entry = mPackages.get(packageName);
        return entry != null && entry[1] != null ? entry[1] : defValue;
    }

    public synchronized List<String> getPackages() {
        return new ArrayList<>(mPackages.keySet());
    }
}
