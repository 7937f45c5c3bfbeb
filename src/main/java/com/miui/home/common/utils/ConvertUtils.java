/*
 * Converts int arrays to comma-separated text and back, for example {3, 5} to "3,5" and an empty
 * array to "".
 */
package com.miui.home.common.utils;

import android.text.TextUtils;

public class ConvertUtils {
    public static String convertIntArrayToString(int[] numbers){
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < numbers.length; i++) {
            sb.append(numbers[i]);
            if (i != numbers.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Returns null for null or empty input, and for any piece that fails to parse, such as "1,a"
     * or "1, 2" (the space is not trimmed); a trailing comma in "1,2," is dropped by split and
     * gives {1, 2}.
     */
    public static int[] covertStringToIntArray(String needToIntArray){
        if (TextUtils.isEmpty(needToIntArray)){
            return null;
        }
        String[] strings = needToIntArray.split(",");
        int[] ints = new int[strings.length];
        try {
            for (int i = 0; i < ints.length; i++) {
                ints[i]=Integer.parseInt(strings[i]);
            }
            return ints;
        }catch (Exception e){
            return null;
        }

    }
}
