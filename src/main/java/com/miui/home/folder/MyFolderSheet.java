/*
 * Adds two extra folder shapes, 1x2 and 2x1, to the folder sheet. Each shape is an option made of
 * a name, a check box, an animated select border, a preview container and a background image. The
 * constructor reads a setting and, unless it is 0, resolves the ten view ids of these widgets from
 * decoded resource names. initListener finds the views by those ids and registers the sheet as
 * their click listener. initPreviewIcon fills both previews, hides them, and shows the one
 * matching the folder's item type; onClick switches the selection, stores it in mFolderType and
 * updates the check boxes. Almost every member access goes through a static helper that takes its
 * target as Object and acts only when a runtimeCheck gate passes, returning null, 0 or false
 * otherwise.
 */
package com.miui.home.folder;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.home.customview.FixedAspectRatioLottieAnimView;
import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IIconCache;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;

import miuix.slidingwidget.widget.SlidingButton;
import miuix.visual.check.VisualCheckBox;
import miuix.visual.check.VisualCheckedTextView;

/**
 * The static helpers below cast their Object arguments and run only when a runtimeCheck on
 * LauncherHelper, LauncherCommonUtils, RecentsSettingsUtils or HotseatsHelper meets that helper's
 * own comparison. The comparisons differ (> 0, >= 0, < 0 or <= 0), so a change in one check's
 * result can switch some helpers off while others keep working.
 */
public class MyFolderSheet extends FolderSheet {

    // Encoded strings, read through the decodeString helpers below.
    private static final short[] stringTable = {461, 451, 407, 474, 502, 412, 470, 454, 458, 505, 411, 452, 463, 489, 504,
            471, 502, 412, 500, 478, 461, 448, 480, 414, 502, 413, 500, 478, 500, 502, 461, 403, 2708, 2719, 2705, 2729,
            2704, 2713, 2714, 2706, 2707, 2692, 2729, 2712, 2711, 2715, 2707, 2729, 2759, 2734, 2756, 2729, 2757, 2285,
            2278, 2280, 2256, 2281, 2272, 2275, 2283, 2282, 2301, 2256, 2273, 2286, 2274, 2282, 2256, 2237, 2263, 2238,
            2256, 2236, 3190, 3197, 3187, 3147, 3186, 3195, 3192, 3184, 3185, 3174, 3147, 3191, 3196, 3185, 3191, 3199,
            3147, 3190, 3195, 3180, 3147, 3109, 3148, 3110, 3147, 3111, 1638, 1645, 1635, 1627, 1634, 1643, 1640, 1632,
            1633, 1654, 1627, 1639, 1644, 1633, 1639, 1647, 1627, 1638, 1643, 1660, 1627, 1590, 1628, 1589, 1627, 1591,
            2300, 2295, 2297, 2241, 2296, 2289, 2290, 2298, 2299, 2284, 2241, 2285, 2299, 2290, 2299, 2301, 2282, 2241,
            2300, 2289, 2284, 2298, 2299, 2284, 2241, 2223, 2246, 2220, 2241, 2221, 299, 288, 302, 278, 303, 294, 293,
            301, 300, 315, 278, 314, 300, 293, 300, 298, 317, 278, 299, 294, 315, 301, 300, 315, 278, 379, 273, 376,
            278, 378, 1126, 1135, 1132, 1124, 1125, 1138, 1119, 1136, 1129, 1123, 1131, 1125, 1138, 1119, 1139, 1125,
            1132, 1125, 1123, 1140, 1119, 1122, 1129, 1127, 1119, 1126, 1135, 1132, 1124, 1125, 1138, 1119, 1129, 1133,
            1127, 1119, 1073, 1112, 1074, 1119, 1075, 2051, 2058, 2057, 2049, 2048, 2071, 2106, 2069, 2060, 2054, 2062,
            2048, 2071, 2106, 2070, 2048, 2057, 2048, 2054, 2065, 2106, 2055, 2060, 2050, 2106, 2051, 2058, 2057, 2049,
            2048, 2071, 2106, 2060, 2056, 2050, 2106, 2135, 2109, 2132, 2106, 2134, 807, 814, 813, 805, 804, 819, 798,
            817, 808, 802, 810, 804, 819, 798, 818, 804, 813, 804, 802, 821, 798, 803, 808, 806, 798, 807, 814, 813,
            805, 804, 819, 798, 803, 806, 880, 793, 883, 798, 882, 1984, 1993, 1994, 1986, 1987, 2004, 2041, 2006, 1999,
            1989, 1997, 1987, 2004, 2041, 2005, 1987, 1994, 1987, 1989, 2002, 2041, 1988, 1999, 1985, 2041, 1984, 1993,
            1994, 1986, 1987, 2004, 2041, 1988, 1985, 1940, 2046, 1943, 2041, 1941, 2104, 2106, 2091, 2075, 2093, 2110,
            2088, 2110, 2109, 2099, 2106, 2056, 2102, 2091, 2103, 2059, 2103, 2106, 2098, 2106, 2863, 2853, 2841, 2852,
            2863, 2849, 2841, 2848, 2857, 2858, 2850, 2851, 2868, 2841, 2935, 2878, 2932, 2841, 2933, 2841, 2869, 2851,
            2858, 2851, 2853, 2866, 2841, 2852, 2857, 2868, 2850, 2851, 2868, 2841, 2852, 2849, 1162, 1152, 1212, 1153,
            1162, 1156, 1212, 1157, 1164, 1167, 1159, 1158, 1169, 1212, 1234, 1179, 1233, 1212, 1232, 1212, 1168, 1158,
            1167, 1158, 1152, 1175, 1212, 1153, 1164, 1169, 1159, 1158, 1169, 1212, 1153, 1156, 1212, 1159, 1154, 1169,
            1160, 1076, 1078, 1063, 1047, 1057, 1074, 1060, 1074, 1073, 1087, 1078, 1028, 1082, 1063, 1083, 1031, 1083,
            1078, 1086, 1078, 1224, 1218, 1278, 1219, 1224, 1222, 1278, 1223, 1230, 1229, 1221, 1220, 1235, 1278, 1171,
            1241, 1168, 1278, 1170, 1278, 1234, 1220, 1229, 1220, 1218, 1237, 1278, 1219, 1230, 1235, 1221, 1220, 1235,
            1278, 1219, 1222, 2100, 2110, 2050, 2111, 2100, 2106, 2050, 2107, 2098, 2097, 2105, 2104, 2095, 2050, 2159,
            2085, 2156, 2050, 2158, 2050, 2094, 2104, 2097, 2104, 2110, 2089, 2050, 2111, 2098, 2095, 2105, 2104, 2095,
            2050, 2111, 2106, 2050, 2105, 2108, 2095, 2102, 1706, 1700, 1776, 1725, 1681, 1787, 1713, 1697, 1709, 1694,
            1788, 1699, 1704, 1678, 1695, 1712, 1681, 1787, 1683, 1721, 1706, 1703, 1671, 1785, 1681, 1786, 1683, 1721,
            1683, 1681, 1706, 1780, 2308, 2322, 2307, 2357, 2334, 2320, 2353, 2328, 2331, 2323, 2322, 2309, 2352, 2328,
            2329, 2322, 2373, 2319, 2373, 2344, 2371, 1139, 1125, 1140, 1092, 1125, 1126, 1121, 1141, 1132, 1140, 1094,
            1135, 1132, 1124, 1125, 1138, 1095, 1135, 1134, 1125, 2999, 2977, 2992, 2950, 2989, 2979, 2946, 2987, 2984,
            2976, 2977, 2998, 2947, 2987, 2986, 2977, 3062, 3004, 3062, 2971, 3069, 313, 303, 318, 264, 291, 301, 268,
            293, 294, 302, 303, 312, 269, 293, 292, 303, 376, 306, 376, 277, 382, 1557, 1539, 1554, 1570, 1539, 1536,
            1543, 1555, 1546, 1554, 1568, 1545, 1546, 1538, 1539, 1556, 1569, 1545, 1544, 1539, 883, 869, 884, 834, 873,
            871, 838, 879, 876, 868, 869, 882, 839, 879, 878, 869, 818, 888, 818, 863, 825, 2509, 2523, 2506, 2556,
            2519, 2521, 2552, 2513, 2514, 2522, 2523, 2508, 2553, 2513, 2512, 2523, 2444, 2502, 2444, 2529, 2442, 2497,
            2519, 2502, 2550, 2519, 2516, 2515, 2503, 2526, 2502, 2548, 2525, 2526, 2518, 2519, 2496, 2549, 2525, 2524,
            2519, 1681, 1671, 1686, 1696, 1675, 1669, 1700, 1677, 1678, 1670, 1671, 1680, 1701, 1677, 1676, 1671, 1744,
            1690, 1744, 1725, 1755, 1365, 1362, 1352, 1369, 1358, 1362, 1373, 1352, 1365, 1363, 1362, 1373, 1360, 1394,
            1363, 1352, 1391, 1353, 1356, 1356, 1363, 1358, 1352, 1405, 1356, 1356, 1388, 1358, 1369, 1368, 1365, 1375,
            1352, 2818, 2836, 2821, 2867, 2840, 2838, 2871, 2846, 2845, 2837, 2836, 2819, 2870, 2846, 2847, 2836, 2883,
            2825, 2883, 2862, 2885, 1741, 1755, 1738, 1786, 1755, 1752, 1759, 1739, 1746, 1738, 1784, 1745, 1746, 1754,
            1755, 1740, 1785, 1745, 1744, 1755, 2472, 2494, 2479, 2457, 2482, 2492, 2461, 2484, 2487, 2495, 2494, 2473,
            2460, 2484, 2485, 2494, 2537, 2467, 2537, 2436, 2530, 672, 679, 701, 684, 699, 679, 680, 701, 672, 678, 679,
            680, 677, 647, 678, 701, 666, 700, 697, 697, 678, 699, 701, 648, 697, 697, 665, 699, 684, 685, 672, 682,
            701, 1420, 1413, 1418, 1408, 1416, 1409, 1458, 1421, 1431, 1425, 1413, 1416, 1447, 1420, 1409, 1415, 1423,
            1409, 1408, 1456, 1409, 1436, 1424, 1458, 1421, 1409, 1427, 1447, 1419, 1416, 1419, 1430, 1440, 1413, 1430,
            1423, 1449, 1419, 1408, 1409, 1463, 1437, 1418, 1415, 1453, 1418, 1424, 1409, 1430, 1418, 1413, 1416, 1420,
            1413, 1418, 1408, 1416, 1409, 1458, 1421, 1431, 1425, 1413, 1416, 1447, 1420, 1409, 1415, 1423, 1409, 1408,
            1456, 1409, 1436, 1424, 1458, 1421, 1409, 1427, 1447, 1419, 1416, 1419, 1430, 1440, 1413, 1430, 1423, 1449,
            1419, 1408, 1409, 1463, 1437, 1418, 1415, 1453, 1418, 1424, 1409, 1430, 1418, 1413, 1416};

    /**
     * The ten view fields stay null until initListener looks them up by the ids below. The setters
     * that check for null skip them until then, while the getters simply return the null.
     */
    private FixedAspectRatioLottieAnimView mBigFolderSelectBorder1x2_3;
    private FixedAspectRatioLottieAnimView mBigFolderSelectBorder2x1_3;
    private VisualCheckedTextView mBigFolderName1x2_3;
    private VisualCheckedTextView mBigFolderName2x1_3;
    private VisualCheckBox mBigFolderCheckBox1x2_3;
    private VisualCheckBox mBigFolderCheckBox2x1_3;

    private BaseFolderIconPreviewContainer2X2 mFolderPickerSelectBigFolderImg1x2_3;
    private BaseFolderIconPreviewContainer2X2 mFolderPickerSelectBigFolderImg2x1_3;
    private ImageView mFolderPickerSelectBigFolderBg1x2_3;
    private ImageView mFolderPickerSelectBigFolderBg2x1_3;

    /**
     * These resource ids are filled only by the constructor. When the constructor returns early
     * they keep the int default 0, and initListener then calls findViewById with 0 for each of
     * them.
     */
    int folder_picker_select_big_folder_bg1x2_3;
    int folder_picker_select_big_folder_bg2x1_3;
    int folder_picker_select_big_folder_img_1x2_3;
    int folder_picker_select_big_folder_img_2x1_3;
    int big_folder_select_border_1x2_3;
    int big_folder_select_border_2x1_3;
    int big_folder_check_box_1x2_3;
    int big_folder_check_box_2x1_3;
    int big_folder_name_1x2_3;
    int big_folder_name_2x1_3;

    /**
     * Item type values compared with FolderInfo.itemType and stored in mFolderType. 25 selects the
     * 1x2 option and 24 the 2x1 option in initPreviewIcon, onClick and setCheckedBox.
     */
    static final int ICON_1X2_3 = 25;
    static final int ICON_2X1_3 = 24;
    static final int ICON_2X2_4 = 21;
    static final int ICON_2X2_9 = 22;
    static final int ICON_DEF = 2;

    /**
     * Passes defStyle 0 to the three-argument constructor, so all setup happens in one place.
     */
    public MyFolderSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each id is resolved with the same four steps: fetch the table, build the key by XOR-ing a
     * constant with getKeyMask of a seed, decode a name at a masked offset and length, and pass
     * that name to getIdentifier. The ten ids are independent, so the order of the blocks does not
     * matter.
     */
    public MyFolderSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The resolver is read only for the gating setting below. The id lookups after it use the
        // context directly.
        ContentResolver resolver = RecentsSettingsUtils.getContentResolver(context);
        short[] table = getStringTable();
        // The effective key, offset and length are each a constant XOR the mask from getKeyMask.
        // When getKeyMask's gate fails the mask is 0, so 0x1aa6a6 is used unchanged as the key.
        int key = 0x1aa6a6 ^ getKeyMask(RecentsSettingsUtils.bigFolderSettingKeySeed());
        // Only a setting value of exactly 0 stops construction here. Any other result goes on to
        // resolve all ten ids.
        if (LauncherCommonUtils.getSettingInt(resolver,
                LauncherHelper.resolveKey(decodeStringA(table,
                0x1ac186 ^ getKeyMask(RecentsSettingsUtils.bigFolderSettingOffsetSeed()),
                0x1ac18b ^ getKeyMask(RecentsSettingsHelper.bigFolderSettingLengthSeed()), key)), 1) == 0) {
            return;
        }
        // The table is fetched again before each decode. getStringTable returns null when its gate
        // fails, and that null is what the decoder then receives.
        table = getStringTable();
        key = 0x1ab456 ^ getKeyMask(RecentsSettingsUtils.nameId1x2KeySeed());
        big_folder_name_1x2_3 = LauncherCommonUtils.getIdentifier(context, decodeStringA(table,
                0x1ab322 ^ getKeyMask(RecentsSettingsUtils.nameId1x2OffsetSeed()),
                0x1abd9d ^ getKeyMask(RecentsSettingsUtils.nameId1x2LengthSeed()), key));
        table = getStringTable();
        key = 0x1aa78d ^ getKeyMask(RecentsSettingsUtils.nameId2x1KeySeed());
        // decodeStringA, B, C and D take the same table, offset, length and key. They differ only
        // in which helper class performs the decode and which gate guards it, so swapping variants
        // changes the gate a string depends on.
        big_folder_name_2x1_3 = LauncherCommonUtils.getIdentifier(context, decodeStringC(table,
                0x1ac570 ^ getKeyMask(LauncherCommonUtils.nameId2x1OffsetSeed()),
                0x1abe33 ^ getKeyMask(RecentsSettingsHelper.nameId2x1LengthSeed()), key));
        table = getStringTable();
        key = 0x1ac997 ^ getKeyMask(RecentsSettingsHelper.checkBoxId1x2KeySeed());
        big_folder_check_box_1x2_3 = LauncherCommonUtils.getIdentifier(context, decodeStringA(table,
                0x1ac564 ^ getKeyMask(LauncherCommonUtils.checkBoxId1x2OffsetSeed()),
                0x1aaae5 ^ getKeyMask(LauncherHelper.checkBoxId1x2LengthSeed()), key));
        table = getStringTable();
        key = 0x1aa958 ^ getKeyMask(LauncherCommonUtils.checkBoxId2x1KeySeed());
        big_folder_check_box_2x1_3 = LauncherCommonUtils.getIdentifier(context, decodeStringD(table,
                0x1abada ^ getKeyMask(LauncherCommonUtils.checkBoxId2x1OffsetSeed()),
                0x1aab07 ^ getKeyMask(RecentsSettingsHelper.checkBoxId2x1LengthSeed()), key));
        table = getStringTable();
        key = 0x1aa7bf ^ getKeyMask(LauncherCommonUtils.borderId1x2KeySeed());
        big_folder_select_border_1x2_3 = LauncherCommonUtils.getIdentifier(context, decodeStringB(table,
                0x1ababf ^ getKeyMask(RecentsSettingsHelper.borderId1x2OffsetSeed()),
                0x1ab6be ^ getKeyMask(LauncherHelper.borderId1x2LengthSeed()), key));
        table = getStringTable();
        key = 0x1aafce ^ getKeyMask(LauncherHelper.borderId2x1KeySeed());
        big_folder_select_border_2x1_3 = LauncherCommonUtils.getIdentifier(context, decodeStringB(table,
                0x1abd3b ^ getKeyMask(LauncherHelper.borderId2x1OffsetSeed()),
                0xdc42 ^ getKeyMask(LauncherHelper.borderId2x1LengthSeed()), key));
        table = getStringTable();
        key = 0x1aba67 ^ getKeyMask(RecentsSettingsUtils.imgId1x2KeySeed());
        folder_picker_select_big_folder_img_1x2_3 = LauncherCommonUtils.getIdentifier(context, decodeStringA(table,
                0x1aa740 ^ getKeyMask(LauncherCommonUtils.imgId1x2OffsetSeed()),
                0x1ab2ca ^ getKeyMask(LauncherHelper.imgId1x2LengthSeed()), key));
        table = getStringTable();
        key = 0x1aa3bb ^ getKeyMask(LauncherHelper.imgId2x1KeySeed());
        folder_picker_select_big_folder_img_2x1_3 = LauncherCommonUtils.getIdentifier(context, decodeStringB(table,
                0x1aab87 ^ getKeyMask(LauncherHelper.imgId2x1OffsetSeed()),
                0x1ac18c ^ getKeyMask(LauncherCommonUtils.imgId2x1LengthSeed()), key));
        table = getStringTable();
        key = 0x1ab522 ^ getKeyMask(LauncherHelper.bgId1x2KeySeed());
        folder_picker_select_big_folder_bg1x2_3 = LauncherCommonUtils.getIdentifier(context, decodeStringB(table,
                0x1abf90 ^ getKeyMask(RecentsSettingsUtils.bgId1x2OffsetSeed()),
                0x1ac5ac ^ getKeyMask(LauncherCommonUtils.bgId1x2LengthSeed()), key));
        table = getStringTable();
        key = 0x1aa927 ^ getKeyMask(RecentsSettingsUtils.bgId2x1KeySeed());
        folder_picker_select_big_folder_bg2x1_3 = LauncherCommonUtils.getIdentifier(context, decodeStringB(table,
                0x1aaeaf ^ getKeyMask(RecentsSettingsUtils.bgId2x1OffsetSeed()),
                0x1ab37a ^ getKeyMask(RecentsSettingsUtils.bgId2x1LengthSeed()), key));
    }

    /**
     * Decodes through LauncherCommonUtils when LauncherHelper's check is positive; otherwise
     * returns null. That null then reaches getIdentifier or invokeMethod as the name.
     */
    public static String decodeStringB(Object table, int offset, int length, int key) {
        return LauncherHelper.runtimeCheck() > 0
                ? LauncherCommonUtils.decodeString((short[]) table, offset, length, key) : null;
    }

    /**
     * Reads itemType from a FolderInfo, with the gate passing on a zero or negative check. A
     * failed gate yields 0, which matches neither ICON_1X2_3 nor ICON_2X1_3, so initPreviewIcon
     * then shows neither extra shape.
     */
    public static int getItemType(Object thee) {
        return HotseatsHelper.runtimeCheck() <= 0 ? ((FolderInfo) thee).itemType : 0;
    }

    /**
     * Returns the 2x1 name view found in initListener, or null when the gate fails or before
     * initListener.
     */
    public static VisualCheckedTextView getBigFolderName2x1(Object thee) {
        return LauncherHelper.runtimeCheck() >= 0 ? ((MyFolderSheet) thee).mBigFolderName2x1_3 : null;
    }

    /**
     * A null border is skipped, so this does nothing when the layout has no view with the resolved
     * id.
     */
    public static void setBorderClickListener(Object thee, Object listener) {
        if (LauncherHelper.runtimeCheck() >= 0 && thee != null) {
            ((FixedAspectRatioLottieAnimView) thee).setOnClickListener((View.OnClickListener) listener);
        }
    }

    /**
     * Passes only on a strictly negative check. A failed gate returns 0, and is1X2_3 then compares
     * the view id against 0 for the check box entry.
     */
    public static int getBigFolderCheckBox1x2Id(Object thee) {
        return HotseatsHelper.runtimeCheck() < 0 ? ((MyFolderSheet) thee).big_folder_check_box_1x2_3 : 0;
    }

    /**
     * Has no null check, unlike the setters. A null button with a passing gate throws
     * NullPointerException when isChecked is called.
     */
    public static boolean isAppPredictChecked(Object thee) {
        return HotseatsHelper.runtimeCheck() < 0 ? ((SlidingButton) thee).isChecked() : false;
    }

    /**
     * Routes to is2X1_3. It returns false when the gate fails, and onClick then tries the next
     * branch.
     */
    public static boolean isView2x1Selected(Object thee, Object view) {
        return HotseatsHelper.runtimeCheck() < 0 ? ((MyFolderSheet) thee).is2X1_3((View) view) : false;
    }

    /**
     * Exposes the inherited mFolderPickerAppPredictExposed layout. onClick enables it whenever
     * either extra shape is chosen.
     */
    public static LinearLayout getFolderPickerAppPredictExposedView(Object thee) {
        return LauncherCommonUtils.runtimeCheck() >= 0
                ? ((MyFolderSheet) thee).mFolderPickerAppPredictExposed : null;
    }

    /**
     * Returns the inherited folder info. The preview fillers read their item count and icons from
     * it, and getItemType reads the shape from it.
     */
    public static FolderInfo getFolderInfo(Object thee) {
        return LauncherCommonUtils.runtimeCheck() >= 0 ? ((MyFolderSheet) thee).mFolderInfo : null;
    }

    /**
     * Supplies the XOR mask for every key, offset and length in this class. A failed gate returns
     * 0, which leaves every constant exactly as written.
     */
    public static int getKeyMask(Object thee) {
        return LauncherCommonUtils.runtimeCheck() > 0 ? RecentsSettingsUtils.computeKeyMask(thee) : 0;
    }

    /**
     * Returns the 2x1 border, which setFolderPickerDarkModeColor restyles and initListener makes
     * clickable.
     */
    public static FixedAspectRatioLottieAnimView getBigFolderSelectBorder2x1(Object thee) {
        return RecentsSettingsUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).mBigFolderSelectBorder2x1_3 : null;
    }

    /**
     * Sets a border's image drawable. A null border is skipped, so a dark-mode refresh before
     * initListener has no effect.
     */
    public static void setFolderImageDrawable(Object thee, Object drawable) {
        if (RecentsSettingsUtils.runtimeCheck() > 0 && thee != null) {
            ((FixedAspectRatioLottieAnimView) thee).setImageDrawable((Drawable) drawable);
        }
    }

    /**
     * Hides the 1x2 background and preview via setBigFolderGone1x2_3.
     */
    public static void hideBigFolder1x2(Object thee) {
        if (LauncherHelper.runtimeCheck() >= 0) {
            ((MyFolderSheet) thee).setBigFolderGone1x2_3();
        }
    }

    public static int getBigFolderName1x2Id(Object thee) {
        return LauncherCommonUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).big_folder_name_1x2_3 : 0;
    }

    /**
     * Enables or disables the app-predict switch. onClick passes true for both extra shapes.
     */
    public static void setConfigEnabled(Object thee, boolean enabled) {
        if (RecentsSettingsUtils.runtimeCheck() >= 0) {
            ((SlidingButton) thee).setEnabled(enabled);
        }
    }

    /**
     * Returns the 2x1 background ImageView. setBigFolderGone2x1_3, setBigFolderVisible2x1_3 and
     * initPreviewIcon use it.
     */
    public static ImageView getFolderPickerBg2x1(Object thee) {
        return RecentsSettingsUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).mFolderPickerSelectBigFolderBg2x1_3 : null;
    }

    public static VisualCheckedTextView getBigFolderName1x2(Object thee) {
        return LauncherCommonUtils.runtimeCheck() >= 0 ? ((MyFolderSheet) thee).mBigFolderName1x2_3 : null;
    }

    /**
     * Each id getter returns 0 on a failed gate, so that entry in is1X2_3 or is2X1_3 compares the
     * view id with 0.
     */
    public static int getBigFolderSelectBorder2x1Id(Object thee) {
        return LauncherHelper.runtimeCheck() > 0 ? ((MyFolderSheet) thee).big_folder_select_border_2x1_3 : 0;
    }

    public static int getFolderPickerBg2x1Id(Object thee) {
        return RecentsSettingsUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).folder_picker_select_big_folder_bg2x1_3 : 0;
    }

    /**
     * Reads mFolderType back for setCheckedBox. onClick writes the field directly just before
     * calling this.
     */
    public static int getFolderType(Object thee) {
        return RecentsSettingsUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).mFolderType : 0;
    }

    public static int getFolderPickerImg1x2Id(Object thee) {
        return LauncherCommonUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).folder_picker_select_big_folder_img_1x2_3 : 0;
    }

    /**
     * Returns the shared static array itself, so callers must not write into it. A failed gate
     * gives null to every decode that follows.
     */
    public static short[] getStringTable() {
        return LauncherCommonUtils.runtimeCheck() > 0 ? stringTable : null;
    }

    /**
     * Adds one FolderPreviewIconView to the 1x2 container per loop pass, minOf(7, item count)
     * times. It then sets the placeholder drawable and lets the container load icons from the
     * folder info, icon cache and serial executor. The app-predict switch state is passed as the
     * fourth argument and false as the last.
     */
    private void initFolderPreviewIcon1x2_3() {
        int visible_count = LauncherHelper.minOf(7, LauncherCommonUtils.getItemCount(getFolderInfo(this)));
        for (int i = 0; i < visible_count; i++) {
            FolderPreviewIconView view = new FolderPreviewIconView(getHostContext(this));
            addPreview(getFolderPickerImg1x2(this), view);
        }
        callSetPlaceholderDrawable(getFolderPickerImg1x2(this));
        loadItemIcons(getFolderPickerImg1x2(this), getFolderInfo(this), getIconCache(this), isAppPredictChecked(getAppPredictSlidingButton(this)), getSerialExecutor(this), false);
    }

    /**
     * Mirrors the 1x2 filler for the 2x1 container. initPreviewIcon runs both, so both containers
     * hold previews even though at most one is shown.
     */
    private void initFolderPreviewIcon2x1_3() {
        int visible_count = LauncherHelper.minOf(7, LauncherCommonUtils.getItemCount(getFolderInfo(this)));
        for (int i = 0; i < visible_count; i++) {
            FolderPreviewIconView view = new FolderPreviewIconView(getHostContext(this));
            addPreview(getFolderPickerImg2x1(this), view);
        }
        callSetPlaceholderDrawable(getFolderPickerImg2x1(this));
        loadItemIcons(getFolderPickerImg2x1(this), getFolderInfo(this), getIconCache(this), isAppPredictChecked(getAppPredictSlidingButton(this)), getSerialExecutor(this), false);
    }

    /**
     * True when the view's id equals the 1x2 check box, name or border id, so a tap on any of
     * these three parts selects the 1x2 shape. The preview container and background are not in
     * this list, so taps on them go to the other branches of onClick.
     */
    private boolean is1X2_3(View view) {
        int id = RecentsSettingsUtils.getViewId(view);
        return id == getBigFolderCheckBox1x2Id(this) || id == getBigFolderName1x2Id(this) || id == getBigFolderSelectBorder1x2Id(this);
    }

    /**
     * Same test for the 2x1 parts. onClick runs it only when the 1x2 test has failed.
     */
    private boolean is2X1_3(View view) {
        int id = RecentsSettingsUtils.getViewId(view);
        return id == getBigFolderCheckBox2x1Id(this) || id == getBigFolderName2x1Id(this) || id == getBigFolderSelectBorder2x1Id(this);
    }

    public static FixedAspectRatioLottieAnimView getBigFolderSelectBorder1x2(Object thee) {
        return RecentsSettingsUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).mBigFolderSelectBorder1x2_3 : null;
    }

    /**
     * Returns the inherited serial executor that loadItemIcons hands to the preview container.
     */
    public static AsyncTaskExecutorHelper.SerialExecutor getSerialExecutor(Object thee) {
        return LauncherCommonUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).mSerialExecutor : null;
    }

    public static VisualCheckBox getBigFolderCheckBox2x1(Object thee) {
        return LauncherHelper.runtimeCheck() > 0 ? ((MyFolderSheet) thee).mBigFolderCheckBox2x1_3 : null;
    }

    /**
     * Passes on a zero or negative check, the opposite of most helpers. A null check box is
     * skipped.
     */
    public static void setCheckBoxClickListener(Object thee, Object listener) {
        if (HotseatsHelper.runtimeCheck() <= 0 && thee != null) {
            ((VisualCheckBox) thee).setOnClickListener((View.OnClickListener) listener);
        }
    }

    public static ImageView getFolderPickerBg1x2(Object thee) {
        return LauncherHelper.runtimeCheck() >= 0 ? ((MyFolderSheet) thee).mFolderPickerSelectBigFolderBg1x2_3 : null;
    }

    /**
     * Decodes through RecentsSettingsHelper when RecentsSettingsUtils' check is positive, or
     * returns null.
     */
    public static String decodeStringC(Object table, int offset, int length, int key) {
        return RecentsSettingsUtils.runtimeCheck() > 0
                ? RecentsSettingsHelper.decodeString((short[]) table, offset, length, key) : null;
    }

    /**
     * Restyles both select borders. initListener calls it after the views are found, and
     * onDarkModeChange calls it on each theme change.
     */
    public static void updateDarkModeColor(Object thee) {
        if (RecentsSettingsUtils.runtimeCheck() >= 0) {
            ((MyFolderSheet) thee).setFolderPickerDarkModeColor();
        }
    }

    /**
     * Shows the 2x1 background and preview via setBigFolderVisible2x1_3.
     */
    public static void showBigFolder2x1(Object thee) {
        if (LauncherHelper.runtimeCheck() >= 0) {
            ((MyFolderSheet) thee).setBigFolderVisible2x1_3();
        }
    }

    public static int getFolderPickerImg2x1Id(Object thee) {
        return LauncherCommonUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).folder_picker_select_big_folder_img_2x1_3 : 0;
    }

    /**
     * Wraps findViewById. On a failed gate it returns null, which leaves the matching field null
     * in initListener.
     */
    public static View findView(Object thee, int id) {
        return RecentsSettingsUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).findViewById(id) : null;
    }

    public static void hideBigFolder2x1(Object thee) {
        if (HotseatsHelper.runtimeCheck() <= 0) {
            ((MyFolderSheet) thee).setBigFolderGone2x1_3();
        }
    }

    /**
     * Also skips a null listener, unlike the border and check box setters, which check only the
     * target.
     */
    public static void setNameClickListener(Object thee, Object listener) {
        if (RecentsSettingsUtils.runtimeCheck() > 0 && thee != null && listener != null) {
            ((VisualCheckedTextView) thee).setOnClickListener((View.OnClickListener) listener);
        }
    }

    /**
     * Lets the preview container set a placeholder matching the wallpaper color before its icons
     * load.
     */
    public static void callSetPlaceholderDrawable(Object thee) {
        if (LauncherHelper.runtimeCheck() > 0) {
            ((BaseFolderIconPreviewContainer2X2) thee).setFolderIconPlaceholderDrawableMatchingWallpaperColor();
        }
    }

    public static SlidingButton getAppPredictSlidingButton(Object thee) {
        return LauncherHelper.runtimeCheck() > 0 ? ((MyFolderSheet) thee).mAppPredictSlidingButton : null;
    }

    /**
     * Passes on a zero or negative check, so it can run while showBigFolder2x1, gated on
     * LauncherHelper, does not.
     */
    public static void showBigFolder1x2(Object thee) {
        if (HotseatsHelper.runtimeCheck() <= 0) {
            ((MyFolderSheet) thee).setBigFolderVisible1x2_3();
        }
    }

    /**
     * Fills the 1x2 preview. initPreviewIcon calls it before the base previews are set up.
     */
    public static void callInitPreview1x2(Object thee) {
        if (LauncherHelper.runtimeCheck() >= 0) {
            ((MyFolderSheet) thee).initFolderPreviewIcon1x2_3();
        }
    }

    public static IIconCache getIconCache(Object thee) {
        return LauncherHelper.runtimeCheck() >= 0 ? ((MyFolderSheet) thee).mIconCache : null;
    }

    /**
     * Adds one preview view to the container. It has no null check, so a missing container with a
     * passing gate throws.
     */
    public static void addPreview(Object thee, Object view) {
        if (RecentsSettingsUtils.runtimeCheck() > 0) {
            ((BaseFolderIconPreviewContainer2X2) thee).addPreView((View) view);
        }
    }

    public static void initFolderPreviewIcon2x1(Object thee) {
        if (HotseatsHelper.runtimeCheck() <= 0) {
            ((MyFolderSheet) thee).initFolderPreviewIcon2x1_3();
        }
    }

    /**
     * Calls the overridden setCheckedBox, which updates the base check boxes and then both extra
     * ones.
     */
    public static void callSetCheckedBox(Object thee, int type) {
        if (HotseatsHelper.runtimeCheck() <= 0) {
            ((MyFolderSheet) thee).setCheckedBox(type);
        }
    }

    public static int getBigFolderSelectBorder1x2Id(Object thee) {
        return LauncherCommonUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).big_folder_select_border_1x2_3 : 0;
    }

    public static BaseFolderIconPreviewContainer2X2 getFolderPickerImg1x2(Object thee) {
        return RecentsSettingsUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).mFolderPickerSelectBigFolderImg1x2_3 : null;
    }

    /**
     * Sets the container visibility. It has no null check, so the container must have been found
     * in initListener.
     */
    public static void setPreviewVisibility(Object thee, int visibility) {
        if (LauncherHelper.runtimeCheck() > 0) {
            ((BaseFolderIconPreviewContainer2X2) thee).setVisibility(visibility);
        }
    }

    public static VisualCheckBox getBigFolderCheckBox1x2(Object thee) {
        return RecentsSettingsUtils.runtimeCheck() >= 0 ? ((MyFolderSheet) thee).mBigFolderCheckBox1x2_3 : null;
    }

    public static int getFolderPickerBg1x2Id(Object thee) {
        return LauncherHelper.runtimeCheck() >= 0 ? ((MyFolderSheet) thee).folder_picker_select_big_folder_bg1x2_3 : 0;
    }

    public static BaseFolderIconPreviewContainer2X2 getFolderPickerImg2x1(Object thee) {
        return LauncherHelper.runtimeCheck() > 0 ? ((MyFolderSheet) thee).mFolderPickerSelectBigFolderImg2x1_3 : null;
    }

    /**
     * Checks or unchecks a box. A null box is skipped, so setCheckedBox works even when a check
     * box is absent.
     */
    public static void setCheckBoxChecked(Object thee, boolean checked) {
        if (RecentsSettingsUtils.runtimeCheck() >= 0 && thee != null) {
            ((VisualCheckBox) thee).setChecked(checked);
        }
    }

    /**
     * Decodes through RecentsSettingsUtils when HotseatsHelper's check is zero or negative, or
     * returns null.
     */
    public static String decodeStringD(Object table, int offset, int length, int key) {
        return HotseatsHelper.runtimeCheck() <= 0
                ? RecentsSettingsUtils.decodeString((short[]) table, offset, length, key) : null;
    }

    /**
     * 8 is View.GONE, so the background and preview are hidden and take no space in the layout.
     * The background goes through RecentsSettingsHelper while the preview uses
     * setPreviewVisibility.
     */
    private void setBigFolderGone1x2_3() {
        RecentsSettingsHelper.setVisibility(getFolderPickerBg1x2(this), 8);
        setPreviewVisibility(getFolderPickerImg1x2(this), 8);
    }

    private void setBigFolderGone2x1_3() {
        RecentsSettingsHelper.setVisibility(getFolderPickerBg2x1(this), 8);
        setPreviewVisibility(getFolderPickerImg2x1(this), 8);
    }

    /**
     * 0 is View.VISIBLE. The shown order in initPreviewIcon and onClick hides the other shape
     * first, so at most one extra shape is visible after those calls.
     */
    private void setBigFolderVisible1x2_3() {
        RecentsSettingsHelper.setVisibility(getFolderPickerBg1x2(this), 0);
        setPreviewVisibility(getFolderPickerImg1x2(this), 0);
    }

    private void setBigFolderVisible2x1_3() {
        RecentsSettingsHelper.setVisibility(getFolderPickerBg2x1(this), 0);
        setPreviewVisibility(getFolderPickerImg2x1(this), 0);
    }

    /**
     * Rebuilds both border drawables from the current host context, so they follow the theme in
     * effect at the time of the call.
     */
    private void setFolderPickerDarkModeColor() {
        setFolderImageDrawable(getBigFolderSelectBorder1x2(this), RecentsSettingsUtils.getBorderDrawable1x2(this, getHostContext(this)));
        setFolderImageDrawable(getBigFolderSelectBorder2x1(this), RecentsSettingsHelper.getBorderDrawable2x1(this, getHostContext(this)));
    }

    public static int getBigFolderCheckBox2x1Id(Object thee) {
        return HotseatsHelper.runtimeCheck() <= 0 ? ((MyFolderSheet) thee).big_folder_check_box_2x1_3 : 0;
    }

    /**
     * Forwards to the container's loadItemIcons with every argument cast back to its real type. A
     * wrong object type throws ClassCastException here.
     */
    public static void loadItemIcons(Object thee, Object folderInfo, Object iconCache, boolean datasetNotify, Object executor, boolean forceThemed) {
        if (LauncherCommonUtils.runtimeCheck() >= 0) {
            ((BaseFolderIconPreviewContainer2X2) thee).loadItemIcons((FolderInfo) folderInfo, (IIconCache) iconCache, datasetNotify, (AsyncTaskExecutorHelper.SerialExecutor) executor, forceThemed);
        }
    }

    /**
     * Returns false for a null box, so onDarkModeChange treats a missing check box as unchecked.
     */
    public static boolean isCheckBoxChecked(Object thee) {
        return LauncherCommonUtils.runtimeCheck() > 0 && thee != null ? ((VisualCheckBox) thee).isChecked() : false;
    }

    public static int getBigFolderName2x1Id(Object thee) {
        return HotseatsHelper.runtimeCheck() < 0 ? ((MyFolderSheet) thee).big_folder_name_2x1_3 : 0;
    }

    /**
     * Decodes through HotseatsHelper when LauncherHelper's check is positive, or returns null.
     */
    public static String decodeStringA(Object table, int offset, int length, int key) {
        return LauncherHelper.runtimeCheck() > 0
                ? HotseatsHelper.decodeString((short[]) table, offset, length, key) : null;
    }

    public static boolean isViewClicked1x2(Object thee, Object view) {
        return RecentsSettingsUtils.runtimeCheck() > 0 ? ((MyFolderSheet) thee).is1X2_3((View) view) : false;
    }

    /**
     * Returns the view's own context, passed to new preview views, background drawables and border
     * drawables.
     */
    public static Context getHostContext(Object thee) {
        return HotseatsHelper.runtimeCheck() <= 0 ? ((MyFolderSheet) thee).getContext() : null;
    }

    /**
     * Builds the 1x2 background by invoking a method whose name is decoded at call time on this
     * sheet through LauncherHelper.invokeMethod. The invoked method receives three arguments, and
     * the result is cast to Drawable, so a method returning anything else throws
     * ClassCastException.
     */
    public Drawable getFolderSheetBigFolderBg1x2_3(Context context) {
        short[] table = getStringTable();
        int key = 0x1aaf87 ^ getKeyMask(RecentsSettingsUtils.bg1x2MethodKeySeed());
        String methodName = decodeStringB(table,
                0x1ab3a7 ^ getKeyMask(LauncherCommonUtils.bg1x2MethodOffsetSeed()),
                0xdccf ^ getKeyMask(LauncherCommonUtils.bg1x2MethodLengthSeed()), key);
        // The argument order is fixed: the context first, then two boxed values found by
        // lookupResource from decoded names.
        Object[] args = new Object[3];
        args[0] = context;
        table = getStringTable();
        key = 0x1aacdd ^ getKeyMask(LauncherHelper.bg1x2FirstArgKeySeed());
        args[1] = LauncherHelper.box(LauncherCommonUtils.lookupResource(context, decodeStringA(table,
                0x1aaeef ^ getKeyMask(RecentsSettingsHelper.bg1x2FirstArgOffsetSeed()),
                0x1aafbb ^ getKeyMask(LauncherCommonUtils.bg1x2FirstArgLengthSeed()), key)));
        table = getStringTable();
        key = 0xd81c ^ getKeyMask(LauncherHelper.bg1x2SecondArgKeySeed());
        args[2] = LauncherHelper.box(LauncherCommonUtils.lookupResource(context, decodeStringB(table,
                0x1ac3f7 ^ getKeyMask(LauncherHelper.bg1x2SecondArgOffsetSeed()),
                0x6c9 ^ getKeyMask(RecentsSettingsHelper.bg1x2SecondArgLengthSeed()), key)));
        // A null method name from a failed decode gate is passed straight to invokeMethod.
        return (Drawable) LauncherHelper.invokeMethod(this, methodName, 1, args);
    }

    /**
     * Same as the 1x2 version but with its own decoded method and resource names, using
     * decodeStringC and D.
     */
    public Drawable getFolderSheetBigFolderBg2x1_3(Context context) {
        short[] table = getStringTable();
        int key = 0x1ac175 ^ getKeyMask(RecentsSettingsHelper.bg2x1MethodKeySeed());
        String methodName = decodeStringC(table,
                0x1aaf1b ^ getKeyMask(LauncherCommonUtils.bg2x1MethodOffsetSeed()),
                0x1ac970 ^ getKeyMask(LauncherHelper.bg2x1MethodLengthSeed()), key);
        Object[] args = new Object[3];
        args[0] = context;
        table = getStringTable();
        key = 0x1acd62 ^ getKeyMask(LauncherHelper.bg2x1FirstArgKeySeed());
        args[1] = LauncherHelper.box(LauncherCommonUtils.lookupResource(context, decodeStringC(table,
                0x1aaf2a ^ getKeyMask(LauncherHelper.bg2x1FirstArgOffsetSeed()),
                0x1abd8e ^ getKeyMask(LauncherHelper.bg2x1FirstArgLengthSeed()), key)));
        table = getStringTable();
        key = 0x1abedb ^ getKeyMask(LauncherHelper.bg2x1SecondArgKeySeed());
        args[2] = LauncherHelper.box(LauncherCommonUtils.lookupResource(context, decodeStringD(table,
                0x1aaad7 ^ getKeyMask(RecentsSettingsUtils.bg2x1SecondArgOffsetSeed()),
                0x1abe21 ^ getKeyMask(LauncherHelper.bg2x1SecondArgLengthSeed()), key)));
        return (Drawable) LauncherHelper.invokeMethod(this, methodName, 1, args);
    }

    /**
     * Finds all ten views and attaches this sheet as click listener before super.initListener
     * runs. updateDarkModeColor runs last because it needs the borders; before they are found,
     * setFolderImageDrawable would skip them as null.
     */
    @Override
    public void initListener(FolderInfo folderInfo) {
        mBigFolderName1x2_3 = (VisualCheckedTextView) findView(this, getBigFolderName1x2Id(this));
        // With this sheet as listener, taps on the name, check box and border arrive in onClick
        // below.
        setNameClickListener(getBigFolderName1x2(this), this);
        mBigFolderName2x1_3 = (VisualCheckedTextView) findView(this, getBigFolderName2x1Id(this));
        setNameClickListener(getBigFolderName2x1(this), this);
        mBigFolderCheckBox1x2_3 = (VisualCheckBox) findView(this, getBigFolderCheckBox1x2Id(this));
        setCheckBoxClickListener(getBigFolderCheckBox1x2(this), this);
        mBigFolderCheckBox2x1_3 = (VisualCheckBox) findView(this, getBigFolderCheckBox2x1Id(this));
        setCheckBoxClickListener(getBigFolderCheckBox2x1(this), this);
        mBigFolderSelectBorder1x2_3 = (FixedAspectRatioLottieAnimView) findView(this, getBigFolderSelectBorder1x2Id(this));
        setBorderClickListener(getBigFolderSelectBorder1x2(this), this);
        mBigFolderSelectBorder2x1_3 = (FixedAspectRatioLottieAnimView) findView(this, getBigFolderSelectBorder2x1Id(this));
        setBorderClickListener(getBigFolderSelectBorder2x1(this), this);
        // The preview containers and backgrounds are only stored; no listener is attached to them
        // here.
        mFolderPickerSelectBigFolderImg1x2_3 = (BaseFolderIconPreviewContainer2X2) findView(this, getFolderPickerImg1x2Id(this));
        mFolderPickerSelectBigFolderImg2x1_3 = (BaseFolderIconPreviewContainer2X2) findView(this, getFolderPickerImg2x1Id(this));
        mFolderPickerSelectBigFolderBg1x2_3 = (ImageView) findView(this, getFolderPickerBg1x2Id(this));
        mFolderPickerSelectBigFolderBg2x1_3 = (ImageView) findView(this, getFolderPickerBg2x1Id(this));
        super.initListener(folderInfo);
        updateDarkModeColor(this);
    }

    /**
     * Gated by a second setting. When it reads 0 the method returns before super.initPreviewIcon,
     * so the base previews are skipped too.
     */
    @Override
    public void initPreviewIcon() {
        ContentResolver resolver = RecentsSettingsUtils.getContentResolver(LauncherHelper.getContext(this));
        short[] table = getStringTable();
        int key = 0xdacc ^ getKeyMask(LauncherCommonUtils.previewSettingKeySeed());
        if (LauncherCommonUtils.getSettingInt(resolver,
                LauncherHelper.resolveKey(decodeStringD(table,
                0x1aa8fc ^ getKeyMask(LauncherHelper.previewSettingOffsetSeed()),
                0x1abe85 ^ getKeyMask(LauncherHelper.previewSettingLengthSeed()), key)), 0) == 0) {
            return;
        }
        // Fills both extra previews, runs the base setup, then hides both extra shapes. The sheet
        // starts with neither shown, and only the branch matching the item type shows one again.
        callInitPreview1x2(this);
        initFolderPreviewIcon2x1(this);
        super.initPreviewIcon();
        hideBigFolder2x1(this);
        hideBigFolder1x2(this);
        // Sets a fresh normal background drawable on each extra background view on every call.
        LauncherHelper.setBackgroundDrawable(getFolderPickerBg1x2(this), new FolderIcon1x2_3NormalBackgroundDrawable(getHostContext(this)));
        LauncherHelper.setBackgroundDrawable(getFolderPickerBg2x1(this), new FolderIcon2x1_3NormalBackgroundDrawable(getHostContext(this)));
        // For item type 25, three decoded no-argument methods are invoked on this sheet before the
        // 1x2 option is shown. Type 24 takes the 2x1 branch. Any other value, including 0 from a
        // failed gate in getItemType, leaves both extra shapes hidden.
        if (getItemType(getFolderInfo(this)) == ICON_1X2_3) {
            table = getStringTable();
            key = 0x1ab4f9 ^ getKeyMask(LauncherCommonUtils.preview1x2FirstKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringA(table,
                    0x1abf98 ^ getKeyMask(RecentsSettingsHelper.preview1x2FirstOffsetSeed()),
                    0x1abad7 ^ getKeyMask(LauncherCommonUtils.preview1x2FirstLengthSeed()), key), 1, new Object[0]);
            table = getStringTable();
            key = 0x1ac5a9 ^ getKeyMask(LauncherHelper.preview1x2SecondKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringC(table,
                    0x1abf97 ^ getKeyMask(LauncherHelper.preview1x2SecondOffsetSeed()),
                    0x1abd92 ^ getKeyMask(LauncherCommonUtils.preview1x2SecondLengthSeed()), key), 1, new Object[0]);
            table = getStringTable();
            key = 0x1aa105 ^ getKeyMask(RecentsSettingsUtils.preview1x2ThirdKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringB(table,
                    0x1ac7e6 ^ getKeyMask(RecentsSettingsHelper.checkBoxId1x2KeySeed()),
                    0x1aba93 ^ getKeyMask(LauncherHelper.preview1x2ThirdLengthSeed()), key), 1, new Object[0]);
            showBigFolder1x2(this);
        } else if (getItemType(getFolderInfo(this)) == ICON_2X1_3) {
            table = getStringTable();
            key = 0x1abcc7 ^ getKeyMask(LauncherHelper.preview2x1FirstKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringB(table,
                    0x1ab470 ^ getKeyMask(RecentsSettingsHelper.preview2x1FirstOffsetSeed()),
                    0xdc16 ^ getKeyMask(RecentsSettingsHelper.preview2x1FirstLengthSeed()), key), 1, new Object[0]);
            table = getStringTable();
            key = 0x1ab0a2 ^ getKeyMask(RecentsSettingsUtils.preview2x1SecondKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringB(table,
                    0xde2c ^ getKeyMask(LauncherCommonUtils.preview2x1SecondOffsetSeed()),
                    0x1aab11 ^ getKeyMask(LauncherCommonUtils.preview2x1SecondLengthSeed()), key), 1, new Object[0]);
            table = getStringTable();
            key = 0x1ab41d ^ getKeyMask(RecentsSettingsUtils.preview2x1ThirdKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringD(table,
                    0x1aca6f ^ getKeyMask(LauncherHelper.preview2x1ThirdOffsetSeed()),
                    0x1abe77 ^ getKeyMask(RecentsSettingsHelper.preview2x1ThirdLengthSeed()), key), 1, new Object[0]);
            showBigFolder2x1(this);
        }
    }

    /**
     * Checks the 1x2 parts first, then the 2x1 parts. Any other view hides both extra shapes and
     * goes to the base handler. In each extra branch the app-predict row and switch are enabled,
     * the other shape is hidden and this one shown, mFolderType is set, and the check boxes are
     * updated.
     */
    @Override
    public void onClick(View view) {
        if (isViewClicked1x2(this, view)) {
            short[] table = getStringTable();
            int key = 0x1ac079 ^ getKeyMask(LauncherHelper.click1x2FirstKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringC(table,
                    0x1ac0db ^ getKeyMask(LauncherHelper.click1x2FirstOffsetSeed()),
                    0x1ac5f0 ^ getKeyMask(LauncherCommonUtils.click1x2FirstLengthSeed()), key), 1, new Object[0]);
            table = getStringTable();
            key = 0x1ac035 ^ getKeyMask(LauncherCommonUtils.click1x2SecondKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringA(table,
                    0x1aaad0 ^ getKeyMask(RecentsSettingsUtils.click1x2SecondOffsetSeed()),
                    0x1ac1f6 ^ getKeyMask(RecentsSettingsUtils.click1x2SecondLengthSeed()), key), 1, new Object[0]);
            table = getStringTable();
            key = 0x1acf64 ^ getKeyMask(LauncherCommonUtils.click1x2ThirdKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringB(table,
                    0x1abb2b ^ getKeyMask(RecentsSettingsHelper.click1x2ThirdOffsetSeed()),
                    0x1aa7b7 ^ getKeyMask(RecentsSettingsUtils.click1x2ThirdLengthSeed()), key), 1, new Object[0]);
            // Enables the app-predict layout and switch for the 1x2 choice. The 2x1 branch does
            // the same after switching previews.
            LauncherCommonUtils.setLayoutEnabled(getFolderPickerAppPredictExposedView(this), true);
            setConfigEnabled(getAppPredictSlidingButton(this), true);
            table = getStringTable();
            key = 0x1ab33a ^ getKeyMask(RecentsSettingsUtils.click1x2FourthKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringC(table,
                    0x1ab8f5 ^ getKeyMask(RecentsSettingsUtils.click1x2FourthOffsetSeed()),
                    0x1aa79d ^ getKeyMask(RecentsSettingsUtils.click1x2FourthLengthSeed()), key), 1, new Object[0]);
            hideBigFolder2x1(this);
            showBigFolder1x2(this);
            // mFolderType is written before callSetCheckedBox reads it back through getFolderType.
            // If that gate fails, 0 is passed, and setCheckedBox(0) unchecks both extra boxes.
            mFolderType = ICON_1X2_3;
            callSetCheckedBox(this, getFolderType(this));
        } else if (isView2x1Selected(this, view)) {
            short[] table = getStringTable();
            int key = 0x1ab29d ^ getKeyMask(RecentsSettingsUtils.click2x1FirstKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringA(table,
                    0x1ab417 ^ getKeyMask(RecentsSettingsHelper.click2x1FirstOffsetSeed()),
                    0x1ac19c ^ getKeyMask(LauncherCommonUtils.click2x1FirstLengthSeed()), key), 1, new Object[0]);
            table = getStringTable();
            key = 0x1abcfd ^ getKeyMask(LauncherCommonUtils.click2x1SecondKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringB(table,
                    0x1ab52a ^ getKeyMask(RecentsSettingsUtils.click1x2FourthKeySeed()),
                    0x1aa76b ^ getKeyMask(LauncherHelper.click2x1SecondLengthSeed()), key), 1, new Object[0]);
            table = getStringTable();
            key = 0x1ab3b9 ^ getKeyMask(LauncherHelper.click2x1ThirdKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringB(table,
                    0x1ab9e6 ^ getKeyMask(LauncherHelper.click2x1ThirdOffsetSeed()),
                    0x1ac248 ^ getKeyMask(RecentsSettingsUtils.click2x1ThirdLengthSeed()), key), 1, new Object[0]);
            // This branch switches the previews before enabling the app-predict controls, the
            // reverse of the 1x2 branch.
            hideBigFolder1x2(this);
            showBigFolder2x1(this);
            LauncherCommonUtils.setLayoutEnabled(getFolderPickerAppPredictExposedView(this), true);
            setConfigEnabled(getAppPredictSlidingButton(this), true);
            table = getStringTable();
            key = 0x1aa9f5 ^ getKeyMask(RecentsSettingsHelper.click2x1FourthKeySeed());
            LauncherHelper.invokeMethod(this, decodeStringD(table,
                    0x1aadf5 ^ getKeyMask(LauncherCommonUtils.bg2x1MethodOffsetSeed()),
                    0x1ac21e ^ getKeyMask(RecentsSettingsUtils.click2x1FourthLengthSeed()), key), 1, new Object[0]);
            mFolderType = ICON_2X1_3;
            callSetCheckedBox(this, getFolderType(this));
        } else {
            // Hides both extra previews before the base handles the tap, so they stay hidden after
            // a tap outside the two options.
            hideBigFolder1x2(this);
            hideBigFolder2x1(this);
            super.onClick(view);
        }
    }

    /**
     * Restyles the borders, then invokes one decoded method per shape. Each call passes the boxed
     * checked state of that shape's check box and its name view; a missing box counts as
     * unchecked.
     */
    @Override
    public void onDarkModeChange() {
        updateDarkModeColor(this);
        short[] table = getStringTable();
        int key = 0xd91e ^ getKeyMask(RecentsSettingsUtils.darkMode1x2KeySeed());
        LauncherHelper.invokeMethod(this, decodeStringB(table,
                0x1aac72 ^ getKeyMask(LauncherCommonUtils.darkMode1x2OffsetSeed()),
                0x1aba3f ^ getKeyMask(RecentsSettingsUtils.darkMode1x2LengthSeed()), key), 1,
                new Object[]{RecentsSettingsHelper.box(isCheckBoxChecked(getBigFolderCheckBox1x2(this))),
                        getBigFolderName1x2(this)});
        table = getStringTable();
        key = 0x1abc0f ^ getKeyMask(RecentsSettingsHelper.darkMode2x1KeySeed());
        LauncherHelper.invokeMethod(this, decodeStringA(table,
                0x1ab135 ^ getKeyMask(RecentsSettingsHelper.darkMode2x1OffsetSeed()),
                0x1aba12 ^ getKeyMask(RecentsSettingsUtils.darkMode2x1LengthSeed()), key), 1,
                new Object[]{RecentsSettingsHelper.box(isCheckBoxChecked(getBigFolderCheckBox2x1(this))),
                        getBigFolderName2x1(this)});
    }

    /**
     * Lets the base update its own boxes, then checks only the extra box matching type. 25 checks
     * 1x2 and unchecks 2x1, 24 does the reverse, and any other value unchecks both.
     */
    @Override
    protected void setCheckedBox(int type) {
        super.setCheckedBox(type);
        setCheckBoxChecked(getBigFolderCheckBox1x2(this), type == ICON_1X2_3);
        setCheckBoxChecked(getBigFolderCheckBox2x1(this), type == ICON_2X1_3);
    }
}
