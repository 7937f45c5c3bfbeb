/*
 * Builds a table of per-package, per-camera resolution overrides from feature configuration
 * strings when the class loads, and uses it to edit stream configuration lists and to report
 * sensor size and ISO limits. The static initializer reads the enable flag, picks the command-list
 * key through cmdListChange, then parses each command string into MiResInfo entries held in
 * sAllMiResInfo, which no later code here modifies. Each public query goes through filterMiResInfo
 * to select entries by camera id, package-name prefix and type. It then trims or appends to the
 * caller's lists, or returns the first matching size.
 */
package android.hardware.camera2.impl;

import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import miui.util.FeatureParser;

public class CameraMetadataNativeInjector {
    private final static String TAG = "CameraMetadataNativeInjector";

    /**
     * One parsed override. size carries width x height for add, limit and ssize, and for iso it
     * carries the lower bound as width and the upper bound as height.
     */
    static class MiResInfo {
        public final static String MI_RES_INFO_TYPE_ADD = "add";
        public final static String MI_RES_INFO_TYPE_LIMIT = "limit";
        public final static String MI_RES_INFO_TYPE_SSIZE = "ssize";
        public final static String MI_RES_INFO_TYPE_ISO = "iso";

        public String packageName;
        public String cameraId;
        public Size size;

        // type: add/limit/ssize/iso
        public String type;

        // add type only
        public int format;
        /**
         * Input sizes are added as configurations only, and no frame or stall durations are added
         * for them.
         */
        public boolean isInput;

        public MiResInfo() {
            this.size = new Size(0, 0);
        }

        public MiResInfo(String packageName, String cameraId, String type,
                         int width, int height, int format, boolean isInput) {
            this.packageName = packageName;
            this.cameraId = cameraId;
            this.type = type;
            this.size = new Size(width, height);
            this.format = format;
            this.isInput = isInput;
        }

        @Override
        public String toString() {
            return "MiResInfo{" +
                    "packageName='" + packageName + '\'' +
                    ", cameraId='" + cameraId + '\'' +
                    ", size=" + size +
                    ", type='" + type + '\'' +
                    ", format=" + format +
                    ", isInput=" + isInput +
                    '}';
        }
    }

    /**
     * Not final because cmdListChange may switch it to the alternate key, and it must do so before
     * the static block reads the list.
     */
    private static String KEY_CMD_LIST = "camera_adjust_picture_size_cmd_list";
    private static final String KEY_CUSTOM_CAMERA_RESOLUTION_ENABLED = "camera_adjust_picture_size_enabled";
    private static final List<MiResInfo> sAllMiResInfo = new ArrayList<>();
    /**
     * Declared before the static block, so Java's textual initialization order sets it before the
     * block tests it. Its value is fixed for the life of the process.
     */
    private static final boolean sIsCustomStreamConfigurationEnabled =
            FeatureParser.getBoolean(KEY_CUSTOM_CAMERA_RESOLUTION_ENABLED, false)
                    || SystemProperties.getBoolean("persist.vendor.camera.picturesize.limit.enable", false);

    static {
        if (sIsCustomStreamConfigurationEnabled) {
            // Runs first so that the getStringArray call below reads whichever key cmdListChange
            // settled on.
            cmdListChange();
            String[] cmd_list = FeatureParser.getStringArray(KEY_CMD_LIST);
            if (cmd_list != null) {
                for (String cmd : cmd_list) {
                    sAllMiResInfo.addAll(parseMiResInfo(cmd));
                }
            }
        }
    }

    /**
     * Uses the alternate list only when ro.boot.camera.config is "0" and that list exists.
     * Otherwise the default key is kept.
     */
    private static void cmdListChange() {
        if ("0".equals(SystemProperties.get("ro.boot.camera.config"))){
            KEY_CMD_LIST = "camera_adjust_picture_size_cmd_list_pro";
            if (FeatureParser.getStringArray(KEY_CMD_LIST) == null) {
                KEY_CMD_LIST = "camera_adjust_picture_size_cmd_list";
            }
        }
    }

    public static boolean isCustomCameraResolutionEnabled() {
        return sIsCustomStreamConfigurationEnabled;
    }

    /**
     * Expects "packages:infos", where both sides are separated by ';', and returns the cross
     * product. Example: "com.a;com.b:0,limit,1280,720;1,ssize,4000,3000" yields four entries, two
     * per package. Null input, or a string with no ':' or more than one, gives an empty list.
     */
    private static List<MiResInfo> parseMiResInfo(String miResInfo) {
        List<MiResInfo> miResInfoList = new ArrayList<>();

        if (miResInfo == null) {
            Log.e(TAG, "parseMiResInfo: null stream configuration");
            return miResInfoList;
        }
        String[] sourceStrArray = miResInfo.split(":");
        if (sourceStrArray.length != 2) {
            Log.e(TAG, "parseMiResInfo: invalid stream configuration: " + miResInfo);
            return miResInfoList;
        }

        String[] splitPackageNames = sourceStrArray[0].split(";");
        String[] splitInfos = sourceStrArray[1].split(";");

        for (String packageName : splitPackageNames) {
            packageName = packageName.trim();
            // Package names are trimmed, and blanks left by doubled or trailing ';' are skipped.
            // Info strings are not trimmed here, and their fields are trimmed in buildMiResInfo.
            if (packageName.length() < 1) {
                continue;
            }
            for (String info : splitInfos) {
                MiResInfo instance = buildMiResInfo(packageName, info);
                if (instance != null) {
                    miResInfoList.add(instance);
                }
            }
        }
        return miResInfoList;
    }

    /**
     * Fields are cameraId, type, width, height, then for add only format and isInput. Types other
     * than add need at least four fields and ignore any extras, while add needs exactly six. Any
     * bad number rejects the entry with null instead of throwing.
     */
    private static MiResInfo buildMiResInfo(String packageName, String miResInfo) {
        String[] splitInfos = miResInfo.split(",");
        if (splitInfos.length < 4) {
            Log.e(TAG, "buildMiResInfo: illegal stream configuration: " + miResInfo);
            return null;
        }
        String type = splitInfos[1].trim();
        // Type is stored as written, but both this check and filterMiResInfo compare it
        // case-insensitively. Unknown types are still stored and are simply never selected.
        boolean isAddType = MiResInfo.MI_RES_INFO_TYPE_ADD.equalsIgnoreCase(type);
        if (isAddType && splitInfos.length != 6) {
            Log.e(TAG, "buildMiResInfo: illegal add type stream configuration: " + miResInfo);
            return null;
        }
        int width, height, format = 0;
        boolean isInput = false;
        try {
            width = Integer.parseInt(splitInfos[2].trim());
            height = Integer.parseInt(splitInfos[3].trim());
            if (isAddType) {
                format = Integer.parseInt(splitInfos[4].trim());
                // Boolean.parseBoolean yields true only for "true" in any case, so any other text
                // makes the entry an output size.
                isInput = Boolean.parseBoolean(splitInfos[5].trim());
            }
        } catch (NumberFormatException ex) {
            Log.e(TAG, "buildMiResInfo: illegal stream configuration: " + miResInfo);
            return null;
        }

        String cameraId = splitInfos[0].trim();
        MiResInfo miResInfoInstance = new MiResInfo(packageName, cameraId, type,
                width, height, format, isInput);
        return miResInfoInstance;
    }

    /**
     * Picks the matching limit entry with the smallest area, and the first one wins on ties
     * because the comparison is strict. Example: 1920x1080 (2073600) and 1280x720 (921600) select
     * 1280x720.
     */
    public static boolean limitMiResolution(String packageName, String cameraId, List<StreamConfiguration> configurations,
                                            List<StreamConfigurationDuration> minFrameDurations,
                                            List<StreamConfigurationDuration> stallDurations) {
        MiResInfo limitRes = null;
        List<MiResInfo> miResInfoList = filterMiResInfo(packageName, cameraId, MiResInfo.MI_RES_INFO_TYPE_LIMIT);
        for (MiResInfo info : miResInfoList) {
            if (info != null && (limitRes == null ||
                    (limitRes.size.getWidth() * limitRes.size.getHeight()) > (info.size.getWidth() * info.size.getHeight()))) {
                limitRes = info;
            }
        }
        return limitMiResolution(limitRes, configurations, minFrameDurations, stallDurations);
    }

    /**
     * Drops each entry whose width or height exceeds the limit. Example: with limit 1280x720, an
     * entry of 1920x1080 goes, and so does 720x1280 because its height is larger. The lists must
     * support Iterator.remove.
     */
    private static boolean limitMiResolution(MiResInfo limitRes, List<StreamConfiguration> configurations,
                                             List<StreamConfigurationDuration> minFrameDurations,
                                             List<StreamConfigurationDuration> stallDurations) {
        if (limitRes == null) {
            return false;
        }
        Log.d(TAG, "limitMiResolution: limitedSize = " + limitRes.size);
        boolean bChanged = false;

        Iterator<StreamConfiguration> configItor = configurations.iterator();
        while (configItor.hasNext()) {
            StreamConfiguration conf = configItor.next();
            if (conf.getWidth() > limitRes.size.getWidth() || conf.getHeight() > limitRes.size.getHeight()) {
                configItor.remove();
                bChanged = true;
            }
        }

        Iterator<StreamConfigurationDuration> minFrameItor = minFrameDurations.iterator();
        while (minFrameItor.hasNext()) {
            StreamConfigurationDuration conf = minFrameItor.next();
            if (conf.getWidth() > limitRes.size.getWidth() || conf.getHeight() > limitRes.size.getHeight()) {
                minFrameItor.remove();
                bChanged = true;
            }
        }

        Iterator<StreamConfigurationDuration> stallItor = stallDurations.iterator();
        while (stallItor.hasNext()) {
            StreamConfigurationDuration conf = stallItor.next();
            if (conf.getWidth() > limitRes.size.getWidth() || conf.getHeight() > limitRes.size.getHeight()) {
                stallItor.remove();
                bChanged = true;
            }
        }

        return bChanged;
    }

    /**
     * Uses |= rather than || so that every matching add entry is applied, not just the first. The
     * result is true exactly when at least one entry matched.
     */
    public static boolean addMiResolution(String packageName, String cameraId, List<StreamConfiguration> configurations,
                                          List<StreamConfigurationDuration> minFrameDurations,
                                          List<StreamConfigurationDuration> stallDurations) {
        boolean ret = false;
        List<MiResInfo> miResInfoList = filterMiResInfo(packageName, cameraId, MiResInfo.MI_RES_INFO_TYPE_ADD);
        for (MiResInfo info : miResInfoList) {
            ret |= addMiResolution(info, configurations, minFrameDurations, stallDurations);
        }
        return ret;
    }

    /**
     * Appends without checking for an existing entry with the same format and size, so a size the
     * device already lists is added again. Always returns true.
     */
    private static boolean addMiResolution(MiResInfo addRes, List<StreamConfiguration> configurations,
                                           List<StreamConfigurationDuration> minFrameDurations,
                                           List<StreamConfigurationDuration> stallDurations) {
        Log.d(TAG, String.format(Locale.ENGLISH, "addMiResolution: size = %dx%d, format = 0x%x, isInput = %b",
                addRes.size.getWidth(), addRes.size.getHeight(), addRes.format, addRes.isInput));

        configurations.add(new StreamConfiguration(addRes.format,
                addRes.size.getWidth(), addRes.size.getHeight(), addRes.isInput));

        // Output sizes also get fixed minimum-frame and stall durations for the same format and
        // size, which keeps the three lists aligned.
        if (!addRes.isInput) {
            minFrameDurations.add(new StreamConfigurationDuration(addRes.format,
                    addRes.size.getWidth(), addRes.size.getHeight(), 50000000));
            stallDurations.add(new StreamConfigurationDuration(addRes.format,
                    addRes.size.getWidth(), addRes.size.getHeight(), 33333333));
        }
        return true;
    }

    /**
     * Returns the Size object of the first matching ssize entry in configuration order, and later
     * duplicates are ignored.
     */
    public static Size getLimitedSensorSize(String packageName, String cameraId) {
        List<MiResInfo> miResInfoList = filterMiResInfo(packageName, cameraId, MiResInfo.MI_RES_INFO_TYPE_SSIZE);
        if (miResInfoList.size() > 0) {
            Size res = miResInfoList.get(0).size;
            Log.d(TAG, "package: " + packageName + ", sensor size: " + res);
            return res;
        }

        return null;
    }

    public static Range<Integer> getLimitedSensorIso(String packageName, String cameraId) {
        List<MiResInfo> miResInfoList = filterMiResInfo(packageName, cameraId, MiResInfo.MI_RES_INFO_TYPE_ISO);
        if (miResInfoList.size() > 0) {
            Size res = miResInfoList.get(0).size;
            Log.d(TAG, "package: " + packageName + ", sensor iso: " + res);
            // android.util.Range throws IllegalArgumentException if the configured lower bound
            // (width) exceeds the upper bound (height).
            return new Range<Integer>(res.getWidth(), res.getHeight());
        }

        return null;
    }

    /**
     * Camera id must match exactly, but the package matches by prefix, so an entry for "com.a"
     * also applies to "com.a.b" and "com.ab". A null id, package or type yields an empty list, and
     * the results keep configuration order.
     */
    private static List<MiResInfo> filterMiResInfo(String packageName, String cameraId, String type) {
        List<MiResInfo> miResInfoList = new ArrayList<>();
        for (MiResInfo info : sAllMiResInfo) {
            if (cameraId != null && cameraId.equals(info.cameraId)) {
                if (packageName != null && packageName.startsWith(info.packageName)
                        && type != null && type.equalsIgnoreCase(info.type)) {
                    miResInfoList.add(info);
                }
            }
        }
        return miResInfoList;
    }
}
