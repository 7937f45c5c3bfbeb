/*
 * Evaluates one layout condition by name against the current device. match runs the check named by
 * methodName with the string value as its argument, turns the result into a string and compares
 * it, ignoring case, with the expected text. The checks cover device codenames, a few build
 * properties, phone model series, installed or existing components and hidden apps. An unknown
 * method name yields false.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.common.PhoneModelUtils;
import com.miui.home.data.ComponentKey;

import miui.os.Build;

public class LayoutCommandParser {
    public static boolean match(String methodName, String value, String expect) {
        Log.d("Launcher.Command", "methodName:" + methodName + ",methodParams:" + value + ",methodResult:" + expect);
        switch (methodName) {
            case "checkDevices":
                // value is a comma-separated list of device codenames; for example "a,b" with
                // expect "true" matches when Build.DEVICE equals a or b, ignoring case.
                return expect.equalsIgnoreCase(String.valueOf(checkDevices(value.split(","))));
            case "checkBuildProperty":
                // An unknown property name returns null, and equalsIgnoreCase(null) is false, so
                // such a condition never matches.
                return expect.equalsIgnoreCase(checkBuildProperty(value));
            case "checkUltimate":
                return expect.equalsIgnoreCase(String.valueOf(checkUltimate()));
            case "isXiaomiOrRedmiKSeries":
                return expect.equalsIgnoreCase(String.valueOf(isXiaomiOrRedmiKSeries()));
            case "isRedmiSeries":
                return expect.equalsIgnoreCase(String.valueOf(PhoneModelUtils.isRedmiSeries()));
            case "isRedmiKSeries":
                return expect.equalsIgnoreCase(String.valueOf(PhoneModelUtils.isRedmiKSeries()));
            case "isRedmiButNotHighEndSeries":
                return expect.equalsIgnoreCase(String.valueOf(isRedmiButNotHighEndSeries()));
            case "isWestCoast":
                return expect.equalsIgnoreCase(String.valueOf(DeviceConfig.isWestCoast()));
            case "checkHasApp":
                // Components are separated by semicolons, and each is written as package/class.
                return expect.equalsIgnoreCase(String.valueOf(checkHasApp(value.split(";"))));
            case "checkInstalled":
                return expect.equalsIgnoreCase(String.valueOf(checkInstalled(value)));
            case "checkHideApp": {
                // value must contain a slash, because without one indexOf gives -1 and substring
                // throws. Only the first slash splits package from class, and the key uses the
                // current user.
                String packageName = value.substring(0, value.indexOf("/"));
                String className = value.substring(value.indexOf("/") + 1);
                ComponentKey componentKey = new ComponentKey(new ComponentName(packageName, className), android.os.Process.myUserHandle());
                return expect.equalsIgnoreCase(String.valueOf(LauncherHideApp.isHideApp(componentKey)));
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one component names an existing activity; later entries are not
     * checked.
     */
    private static boolean checkHasApp(String... components) {
        for (String component : components) {
            final String packageName = component.substring(0, component.indexOf("/"));
            final String className = component.substring(component.indexOf("/") + 1);
            if (isValidApp(packageName, className)) {
                Log.i("Launcher.Command", packageName + "isValid");
                return true;
            }
        }
        return false;
    }

    private static boolean isValidApp(String packageName, String className) {
        ComponentName componentName = new ComponentName(packageName, className);
        return ScreenUtils.isActivityExist(Application.getInstance(), componentName);
    }

    private static boolean checkDevices(String... devices) {
        for (String device : devices) {
            if (Build.DEVICE.equalsIgnoreCase(device)) {
                return true;
            }
        }
        return false;
    }

    private static String checkBuildProperty(String property) {
        switch (property) {
            case "BRAND":
                return Build.BRAND;
            case "IS_CM_CUSTOMIZATION":
                return String.valueOf(Build.IS_CM_CUSTOMIZATION);
            case "IS_HONGMI":
                // True when the build flag is set, the brand is exactly Redmi, or the model name
                // contains Redmi.
                return String.valueOf(Build.IS_HONGMI || TextUtils.equals(Build.BRAND, "Redmi") || Build.MODEL.contains("Redmi"));
        }
        return null;
    }

    private static boolean checkInstalled(String packageName) {
        return ScreenUtils.isAlreadyInstalled(packageName, Application.getInstance());
    }

    private static boolean checkUltimate() {
        return PhoneModelUtils.isXiaomiDigitSeries() || PhoneModelUtils.isXiaomiMIXSeries() || PhoneModelUtils.isRedmiKSeries();
    }

    private static boolean isRedmiButNotHighEndSeries() {
        return (PhoneModelUtils.isRedmiSeries() && !PhoneModelUtils.isRedmiKSeries() && !PhoneModelUtils.isRedmiXSeries());
    }

    private static boolean isXiaomiOrRedmiKSeries() {
        return PhoneModelUtils.isXiaomiSeries() || PhoneModelUtils.isRedmiKSeries();
    }
}
