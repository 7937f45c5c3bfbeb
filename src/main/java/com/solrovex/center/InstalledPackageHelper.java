/*
 * Looks up facts about an installed app by package name: whether package info resolves for it and
 * a state flag read from that info, its label, and its icon, all through a PackageManager from a
 * helper. The label and icon lookups return null when the package fails the validity check or when
 * the lookup throws. When it throws, a message decoded from the shared short table is logged
 * together with the formatted throwable. Each decode key is a fixed constant XORed with a
 * getOffset result, and several static gates return null or 0 when their check fails.
 */
package com.solrovex.center;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;

public class InstalledPackageHelper {
    /**
     * Computed once, when the class loads.
     */
    private static final String TAG = LauncherHelper.getSimpleClassName(InstalledPackageHelper.class);

    // Key adjustment used when decoding the encoded strings
    public static int getOffset(Object obj) {
        // The test is strictly positive, while the decode gates accept 0, so a guard of 0 gives
        // offset 0 and the keys become the bare constants, yet decodeTextGated still decodes.
        return RecentsSettingsUtils.guardValue() > 0 ? RecentsSettingsUtils.toInt(obj) : 0;
    }

    /**
     * The three ints go to decodeChars unchanged and in the same order, and when the gate passes
     * the encoded argument must be a short[] or the cast throws.
     */
    public static String decodeText(Object encoded, int offset, int xorKey, int log) {
        return LauncherHelper.getCompatLevel() >= 0
                ? HotseatsHelper.decodeChars((short[]) encoded, offset, xorKey, log)
                : null;
    }

    /**
     * Unlike decodeText, a compat level of exactly 0 returns null here.
     */
    public static String decodeTextSafe(Object encoded, int offset, int xorKey, int log) {
        return LauncherHelper.getCompatLevel() > 0
                ? RecentsSettingsHelper.decodeChars((short[]) encoded, offset, xorKey, log)
                : null;
    }

    public static String decodeTextGated(Object encoded, int offset, int xorKey, int log) {
        return RecentsSettingsUtils.guardValue() >= 0
                ? RecentsSettingsUtils.decodeChars((short[]) encoded, offset, xorKey, log)
                : null;
    }

    public static String getLogTag() {
        return RecentsSettingsUtils.guardValue() >= 0 ? TAG : null;
    }

    /**
     * Returns the array itself, not a copy, so every caller shares one table.
     */
    public static short[] getEncodedData() {
        return LauncherHelper.getCompatLevel() > 0 ? encodedData : null;
    }

    private static final short[] encodedData = {
            1725, 1727, 1710, 1691, 1706, 1706, 1683, 1721, 1717, 1716, 1760, 1786, 1674, 1723, 1721, 1713, 1723, 1725, 1727, 1786, 1716, 1717, 1710, 1786, 1724, 1717, 1711, 1716, 1726,
            808, 810, 827, 782, 831, 831, 774, 812, 800, 801, 885, 879, 794, 801, 810, 823, 831, 810, 812, 827, 810, 811, 879, 778, 829, 829, 800, 829, 879, 768, 812, 812, 826, 829, 829, 810, 811, 879, 885,
            2049, 2051, 2066, 2087, 2070, 2070, 2088, 2055, 2059, 2051, 2140, 2118, 2102, 2055, 2053, 2061, 2055, 2049, 2051, 2118, 2056, 2057, 2066, 2118, 2048, 2057, 2067, 2056, 2050,
            739, 737, 752, 709, 756, 756, 714, 741, 745, 737, 702, 676, 721, 746, 737, 764, 756, 737, 743, 752, 737, 736, 676, 705, 758, 758, 747, 758, 676, 715, 743, 743, 753, 758, 758, 737, 736, 676, 702
    };

    /**
     * A null packageName skips the lookup and returns true, and only NameNotFoundException is
     * caught, so any other exception reaches the caller.
     */
    public static boolean isPackageInstalled(Context context, String packageName, boolean ignoreState) {
        if (packageName != null) {
            boolean enabled;
            try {
                PackageManager pm = LauncherCommonUtils.getPackageManager(context);
                int flags = 0;
                enabled = RecentsSettingsUtils.isEnabled(
                        RecentsSettingsHelper.extractInstalled(LauncherHelper.getPackageInfo(pm, packageName, flags)));
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            // With the flag false and ignoreState true, the method still returns true.
            if (!enabled && !ignoreState) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Delegates to a helper, not to the overload above, and passes true as its third argument.
        return RecentsSettingsUtils.checkPackageInstalled(context, packageName, true);
    }

    /**
     * Callers must handle null, which is returned both for a package that fails the check and for
     * any lookup failure.
     */
    public static String getAppName(Context context, String packageName) {
        if (!RecentsSettingsHelper.isValidPackage(context, packageName)) {
            getLogTag();
            short[] data = getEncodedData();
            // When guardValue is not positive, getOffset returns 0, so x becomes the constant
            // 0x1ab5ef itself, and the same holds for y and z.
            int x = (int) 0x1ab5ef ^ getOffset(RecentsSettingsUtils.getMissingNameSeed());
            int y = (int) 0x1ab2c1 ^ getOffset(RecentsSettingsUtils.getMissingNameOffset());
            int z = (int) 0x1aaba2 ^ getOffset(LauncherCommonUtils.getMissingNameXor());
            decodeTextSafe(data, y, z, x);
            return null;
        }
        try {
            PackageManager pm = LauncherCommonUtils.getPackageManager(context);
            // Uses the flag value 128, the same value getAppIcon passes.
            return RecentsSettingsUtils.asString(
                    LauncherHelper.loadLabel(LauncherCommonUtils.getPackageInfo(pm, packageName, 128), pm)
            );
        } catch (Exception e) {
            getLogTag();
            // appendText returns the builder, so the result is assigned back each time, and the
            // decoded text comes before the formatted throwable in the logged message.
            StringBuilder sb = new StringBuilder();
            short[] data = getEncodedData();
            int x = (int) 0xdf84 ^ getOffset(RecentsSettingsHelper.getLabelTagAlt());
            int y = (int) 0x1ac907 ^ getOffset(RecentsSettingsHelper.getErrorTag());
            int z = (int) 0x1ac265 ^ getOffset(LauncherHelper.getGatedTextQ());
            sb = RecentsSettingsHelper.appendText(sb, decodeTextGated(data, y, z, x));
            sb = RecentsSettingsHelper.appendText(sb, RecentsSettingsHelper.formatThrowable(e));
            LauncherHelper.logError(sb);
            return null;
        }
    }

    /**
     * Follows the same path as getAppName but returns a Drawable and decodes through decodeText,
     * which accepts a compat level of 0.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        if (!RecentsSettingsHelper.isValidPackage(context, packageName)) {
            getLogTag();

            short[] data = getEncodedData();
            int decX = (int) 0x1acf7e ^ getOffset(LauncherCommonUtils.getLauncherPackage());
            int decY = (int) 0x1ac9a3 ^ getOffset(RecentsSettingsHelper.getPackageTag());
            int decZ = (int) 0x1ac1da ^ getOffset(RecentsSettingsUtils.getMissingIconXor());
            decodeText(data, decY, decZ, decX);

            return null;
        }
        try {
            PackageManager pm = LauncherCommonUtils.getPackageManager(context);
            // Any Exception, including an unchecked one from the helpers, is caught below and
            // turned into a logged null.
            return RecentsSettingsUtils.loadIcon(LauncherCommonUtils.getPackageInfo(pm, packageName, 128), pm);
        } catch (Exception e) {
            getLogTag();
            StringBuilder sb = new StringBuilder();

            short[] data = getEncodedData();
            int decX = (int) 0x1aac11 ^ getOffset(RecentsSettingsHelper.getBannerTag());
            int decY = (int) 0x1aaac2 ^ getOffset(RecentsSettingsUtils.getIconErrorOffset());
            int decZ = (int) 0x1aabbd ^ getOffset(LauncherHelper.getGatedTextG());
            sb = RecentsSettingsHelper.appendText(sb, decodeText(data, decY, decZ, decX));
            sb = RecentsSettingsHelper.appendText(sb, RecentsSettingsHelper.formatThrowable(e));
            LauncherHelper.logError(sb);
            return null;
        }
    }
}
