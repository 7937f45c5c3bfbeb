/*
 * Reorders a list of apps so that nine listed package names come first in a fixed rank, and all
 * other apps follow, returned as a new list.
 */
package com.miui.home.launcher.common;

import com.miui.home.launcher.AppInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class AppSorter {
    private static final Map<String, Integer> ORDER_MAP = new HashMap<>();
    static {
        ORDER_MAP.put("com.ihuman.pinyin", 0);
        ORDER_MAP.put("com.hongen.app.word", 1);
        ORDER_MAP.put("com.tal.abctimelibrary", 2);
        ORDER_MAP.put("com.xiaomi.kidspace", 3);
        ORDER_MAP.put("net.huanci.hsjpro", 4);
        ORDER_MAP.put("com.xiaomi.wpslauncher", 5);
        ORDER_MAP.put("com.xiaomi.cadlauncher", 6);
        ORDER_MAP.put("com.xiaomi.cajlauncher", 7);
        ORDER_MAP.put("com.mi.car.padapp", 8);
    }

    public static ArrayList<AppInfo> sortAppInfoList(ArrayList<AppInfo> list) {
        if (list == null) return new ArrayList<>();
        // The stream sort is stable, so unlisted apps (all ranked Integer.MAX_VALUE) keep their
        // input order after the listed ones; a null list yields an empty list, not null.
        return list.stream().sorted(Comparator.comparingInt(o -> ORDER_MAP.getOrDefault(o.getPackageName(), Integer.MAX_VALUE))).collect(Collectors.toCollection(ArrayList::new));
    }

}
