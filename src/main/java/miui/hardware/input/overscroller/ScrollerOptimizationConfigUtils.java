/*
 * Turns one JSON object string into a ScrollerOptimizationConfig. Every known key is optional:
 * each one is checked with has and, when present, read with the matching typed getter and passed
 * to its setter. Absent keys keep the config's defaults. Empty input yields null, while any JSON
 * error stops parsing, is logged, and still returns the partly filled config.
 */
package miui.hardware.input.overscroller;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollerOptimizationConfigUtils {
    // define consts for parsing.
    private static final String PACKAGE_NAME = "packageName";
    /**
     * Each constant is a JSON key whose exact spelling must match the incoming configuration; a
     * mismatch silently leaves that setting at its default.
     */
    private static final String OPTIMIZE_ENABLE = "isOptimizeEnable";
    private static final String REVERSE_OPTIMIZE_ENABLE = "isReverseOptimizeEnable";
    private static final String FRICTION = "friction";
    private static final String VELOCITY_THRESHOLD = "velocityThreshold";
    private static final String FLY_WHEEL = "flywheel";
    private static final String FLY_WHEEL_TIME_INTERVAL_THRESHOLD = "flywheelTimeIntervalThreshold";
    private static final String FLY_WHEEL_VELOCITY_THRESHOLD_1 = "flywheelVelocityThreshold1";
    private static final String FLY_WHEEL_VELOCITY_THRESHOLD_2 = "flywheelVelocityThreshold2";
    private static final String FLY_WHEEL_PARAM_1 = "flywheelParam1";
    private static final String FLY_WHEEL_PARAM_2 = "flywheelParam2";
    private static final String FLY_WHEEL_PARAM_3 = "flywheelParam3";
    private static final String FLING_VELOCITY_THRESHOLD = "flingVelocityThreshold";
    private static final String FLING_VELOCITY_SCALED = "flingVelocityScaled";
    private static final String FLING_VELOCITY_MAXIMUM = "flingVelocityMaximum";
    private static final String ACTIVITY_BLACK_LIST = "activityBlackList";

    private static final String TAG = ScrollerOptimizationConfigUtils.class.getSimpleName();

    /**
     * app optimization configure parse function.
     *
     * @param jsonString app optimization configure json string.
     * @return app optimization configure object
     */
    public static ScrollerOptimizationConfig parseAppOptimizationConfig(String jsonString) {
        // Null or zero-length input returns null, and this is the only null result;
        // whitespace-only text goes on to the parser and fails there.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        // Created before parsing so that a failure still returns an object: text that is not a
        // JSON object makes the constructor below throw, and the method then returns a config
        // holding only defaults.
        ScrollerOptimizationConfig scrollerOptimizationConfig = new ScrollerOptimizationConfig();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            if (jsonObject.has(PACKAGE_NAME)) {
                String packageName = jsonObject.getString(PACKAGE_NAME);
                scrollerOptimizationConfig.setPackageName(packageName);
            }
            if (jsonObject.has(OPTIMIZE_ENABLE)) {
                // getInt coerces numbers and numeric strings, e.g. 1.9 becomes 1 and "2" becomes
                // 2, and throws JSONException for values it cannot convert.
                int optimizeEnable = jsonObject.getInt(OPTIMIZE_ENABLE);
                scrollerOptimizationConfig.setIsOptimizeEnable(optimizeEnable);
            }
            if (jsonObject.has(REVERSE_OPTIMIZE_ENABLE)) {
                int reverseOptimizeEnable = jsonObject.getInt(REVERSE_OPTIMIZE_ENABLE);
                scrollerOptimizationConfig.setIsReverseOptimizeEnable(reverseOptimizeEnable);
            }
            // When reading fails at one key, the keys read before it keep their values and all
            // later ones stay at defaults. For example, a friction of "fast" leaves the package
            // name and both switches set, but friction and every setting after it unset.
            if (jsonObject.has(FRICTION)) {
                double friction = jsonObject.getDouble(FRICTION);
                scrollerOptimizationConfig.setFriction(friction);
            }
            if (jsonObject.has(VELOCITY_THRESHOLD)) {
                int velocityThreshold = jsonObject.getInt(VELOCITY_THRESHOLD);
                scrollerOptimizationConfig.setVelocityThreshold(velocityThreshold);
            }
            if (jsonObject.has(FLY_WHEEL)) {
                int flyWheel = jsonObject.getInt(FLY_WHEEL);
                scrollerOptimizationConfig.setFlywheel(flyWheel);
            }
            if (jsonObject.has(FLY_WHEEL_TIME_INTERVAL_THRESHOLD)) {
                int flyWheelTimeIntervalThreshold = jsonObject.getInt(FLY_WHEEL_TIME_INTERVAL_THRESHOLD);
                scrollerOptimizationConfig.setFlywheelTimeIntervalThreshold(flyWheelTimeIntervalThreshold);
            }
            if (jsonObject.has(FLY_WHEEL_VELOCITY_THRESHOLD_1)) {
                int flyWheelVelocityThreshold1 = jsonObject.getInt(FLY_WHEEL_VELOCITY_THRESHOLD_1);
                scrollerOptimizationConfig.setFlywheelVelocityThreshold1(flyWheelVelocityThreshold1);
            }
            if (jsonObject.has(FLY_WHEEL_VELOCITY_THRESHOLD_2)) {
                int flyWheelVelocityThreshold2 = jsonObject.getInt(FLY_WHEEL_VELOCITY_THRESHOLD_2);
                scrollerOptimizationConfig.setFlywheelVelocityThreshold2(flyWheelVelocityThreshold2);
            }
            if (jsonObject.has(FLY_WHEEL_PARAM_1)) {
                double flyWheelParam1 = jsonObject.getDouble(FLY_WHEEL_PARAM_1);
                scrollerOptimizationConfig.setFlywheelParam1(flyWheelParam1);
            }
            if (jsonObject.has(FLY_WHEEL_PARAM_2)) {
                double flyWheelParam2 = jsonObject.getDouble(FLY_WHEEL_PARAM_2);
                scrollerOptimizationConfig.setFlywheelParam2(flyWheelParam2);
            }
            if (jsonObject.has(FLY_WHEEL_PARAM_3)) {
                int flyWheelParam3 = jsonObject.getInt(FLY_WHEEL_PARAM_3);
                scrollerOptimizationConfig.setFlywheelParam3(flyWheelParam3);
            }
            if (jsonObject.has(FLING_VELOCITY_THRESHOLD)) {
                int flingVelocityThreshold = jsonObject.getInt(FLING_VELOCITY_THRESHOLD);
                scrollerOptimizationConfig.setFlingVelocityThreshold(flingVelocityThreshold);
            }
            if (jsonObject.has(FLING_VELOCITY_SCALED)) {
                // The scale is stored on its own and only affects the threshold getters when they
                // are read, so its place in this sequence does not change the result.
                double flingVelocityScaled = jsonObject.getDouble(FLING_VELOCITY_SCALED);
                scrollerOptimizationConfig.setFlingVelocityScaled(flingVelocityScaled);
            }
            if (jsonObject.has(FLING_VELOCITY_MAXIMUM)) {
                int flingVelocityMaximum = jsonObject.getInt(FLING_VELOCITY_MAXIMUM);
                scrollerOptimizationConfig.setFlingVelocityMaximum(flingVelocityMaximum);
            }
            if (jsonObject.has(ACTIVITY_BLACK_LIST)) {
                // The list is filled completely before the setter runs, so a bad entry leaves the
                // default empty list in place rather than a partial one.
                ArrayList<String> activityBlackList = new ArrayList<String>();
                // With Android's org.json, getString returns an array's JSON text, so the value
                // may be a real array or a string holding array text; both are parsed again here.
                String activityStr = jsonObject.getString(ACTIVITY_BLACK_LIST);
                JSONArray activityJsonArray = new JSONArray(activityStr);
                for (int i = 0; i < activityJsonArray.length(); i++) {
                    // getString(i) turns non-string entries, such as numbers, into their text.
                    activityBlackList.add(activityJsonArray.getString(i));
                }
                scrollerOptimizationConfig.setActivityBlackList(activityBlackList);
            }
        } catch (JSONException e) {
            // Only the exception text is logged, at info level; the caller gets no error signal
            // beyond the settings that were not applied.
            Log.i(TAG, e.toString());
        }
        // A non-null result therefore does not mean every key was parsed.
        return scrollerOptimizationConfig;
    }
}
