package com.solrovex.center;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Holds the recents layout settings of the mod: whether the first task card is centred and the
 * spline control points of the card transforms, one row per spline. The settings screens store
 * each as a system setting named like its field (a spline row under the field name and its
 * index, as comma-separated numbers).
 */
public class SmaliDedicatedSettingManager3 {
    /** Number of card transform splines. */
    public static final int SPLINE_COUNT = 16;

    public static int mFirstTaskCentered = 0;
    public static final double[][] mSplineData = new double[SPLINE_COUNT][0];
    public static final String[] mSplineDataInString = new String[SPLINE_COUNT];

    static {
        Context context = ActivityThread.currentApplication();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            mFirstTaskCentered = Settings.System.getInt(resolver, "mFirstTaskCentered",
                    mFirstTaskCentered);
            for (int i = 0; i < SPLINE_COUNT; i++) {
                String row = Settings.System.getString(resolver, "mSplineDataInString" + i);
                if (!TextUtils.isEmpty(row)) {
                    mSplineData[i] = parse(row);
                }
                convertSplineDataToString_Lite(i);
            }
        }
    }

    public static boolean isFirstTaskCentered() {
        return mFirstTaskCentered != 0;
    }

    /** Writes spline row i as comma-separated numbers into mSplineDataInString and returns it. */
    public static String convertSplineDataToString_Lite(int index) {
        StringBuilder sb = new StringBuilder();
        for (double value : mSplineData[index]) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        mSplineDataInString[index] = sb.toString();
        return mSplineDataInString[index];
    }

    private static double[] parse(String row) {
        String[] parts = row.split(",");
        double[] values = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                values[i] = Double.parseDouble(parts[i].trim());
            } catch (NumberFormatException e) {
                return new double[0];
            }
        }
        return values;
    }
}
