/*
 * Classifies the device's chipset from the last line of /proc/cpuinfo into a level.
 * needMamlDownload passes the hardware string to getQualcommCpuLevel and caches the level after
 * its first call. The check passes only for the top level together with Android Q or later.
 */
package com.miui.home.launcher.common;

import android.util.Log;

import java.io.File;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuLevelUtils {
    /**
     * -100 means not yet computed; afterwards it holds -1 (no match or not Qualcomm), 0, 1 or 2.
     */
    private static int mHighQualcommLevel = -100;
    static final Pattern SM_PATTERN = Pattern.compile("Inc ([A-Z]+)([\\d]+)");


    private static String getHardwareInfo() {
        Scanner inscanner = null;
        try {
            inscanner = new Scanner(new File("/proc/cpuinfo"));
            while (inscanner.hasNextLine()) {
                String line = inscanner.nextLine();
                // Only the file's last line is parsed, and the text after its first ": " is
                // returned; an empty string results if that line has no such separator or reading
                // fails.
                if (!inscanner.hasNextLine()) {
                    String[] arrayOfString = line.split(": ");
                    if (arrayOfString.length > 1) {
                        return arrayOfString[1];
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DeviceUtils", "getChipSetFromCpuInfo failed", e);
        } finally {
            if (inscanner != null) {
                inscanner.close();
            }
        }
        return "";
    }


    public static boolean needMamlDownload() {
        if (mHighQualcommLevel == -100) {
            String info = getHardwareInfo();
            if (info.contains("Qualcomm")) {
                mHighQualcommLevel = getQualcommCpuLevel(info);
            } else {
                mHighQualcommLevel = -1;
            }
        }
        return mHighQualcommLevel == 2 && Utilities.ATLEAST_Q;
    }

    public static int getQualcommCpuLevel(String hardwareInfo) {
        Matcher matcher = SM_PATTERN.matcher(hardwareInfo);
        if (matcher.find()) {
            String prefix = matcher.group(1);
            if (prefix != null) {
                String number = matcher.group(2);
                if (number != null) {
                    if (prefix.toLowerCase(Locale.ENGLISH).equals("sm")) {
                        int series = Integer.parseInt(number.substring(0, 1));
                        int model = Integer.parseInt(number.substring(1));
                        // For "Inc SM8550" the prefix is SM, the series 8 and the model 550 > 45,
                        // so 2. "SM7325" gives 1 through series 7, "SM6375" gives 0, and a prefix
                        // other than SM gives -1.
                        if (series >= 8 && model > 45) {
                            // High level
                            return 2;
                        } else if (series >= 7) {
                            // Middle level
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
        }
        return -1;
    }
}
