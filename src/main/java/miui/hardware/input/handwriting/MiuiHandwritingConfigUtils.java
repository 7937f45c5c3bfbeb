/*
 * Turns a JSON config string into a map from activity name to HandwritingPageConfig. The top-level
 * object may hold four optional arrays. Each array is parsed by its own helper into a map from
 * activity name to a set of per-view entries. The four maps are then merged, so that an activity
 * named in several arrays gets a single page config carrying each of its sets. A JSONException
 * stops parsing. Arrays parsed before the failure are kept, and the failing array and every array
 * after it are left empty.
 */
package miui.hardware.input.handwriting;

import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import miui.hardware.input.handwriting.config.HandwritingDisabledGestureConfig;
import miui.hardware.input.handwriting.config.HandwritingDisabledUndoRedoConfig;
import miui.hardware.input.handwriting.config.HandwritingEnabledViewConfig;
import miui.hardware.input.handwriting.config.HandwritingExpandViewConfig;
import miui.hardware.input.handwriting.config.HandwritingExpandViewInfo;
import miui.hardware.input.handwriting.config.HandwritingPageConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiuiHandwritingConfigUtils {
    private static final String TAG = "HandwritingConfigUtils";

    /**
     * This method is package-private and is reached through MiuiHandwritingManager. A null or
     * empty string returns the immutable empty map. Any other input returns a new HashMap, which
     * may also be empty.
     */
    static Map<String, HandwritingPageConfig> parseHandwritingConfig(final String configString) {
        if (TextUtils.isEmpty(configString)) return Collections.emptyMap();
        // Each map starts as an empty map rather than null, so the merge loops below run safely
        // when a key is absent or parsing throws part way through.
        Map<String, Set<HandwritingExpandViewConfig>> expandViewConfig = Collections.emptyMap();
        Map<String, Set<HandwritingEnabledViewConfig>> enabledViewConfig = Collections.emptyMap();
        Map<String, Set<HandwritingDisabledGestureConfig>> disabledGestureConfig = Collections.emptyMap();
        Map<String, Set<HandwritingDisabledUndoRedoConfig>> disabledUndoRedoConfig = Collections.emptyMap();
        // The arrays are parsed in a fixed order: expand, enabled, disabled gesture, then
        // undo/redo. Example: if an enabledViewConfigList entry lacks "className", the expand map
        // survives. The enabled map stays empty, because its helper's partial result is never
        // returned. The two later arrays are never read.
        try {
            JSONObject jsonObject = new JSONObject(configString);
            if (jsonObject.has("expandViewConfigList")) {
                expandViewConfig = parseExpandViewConfig(jsonObject.getJSONArray("expandViewConfigList"));
            }
            if (jsonObject.has("enabledViewConfigList")) {
                enabledViewConfig = parseEnabledViewConfig(jsonObject.getJSONArray("enabledViewConfigList"));
            }
            if (jsonObject.has("disabledGestureConfigList")) {
                disabledGestureConfig = parseDisabledGestureConfig(jsonObject.getJSONArray("disabledGestureConfigList"));
            }
            if (jsonObject.has("disabledUndoRedoConfigList")) {
                disabledUndoRedoConfig = parseDisabledUndoRedoConfig(jsonObject.getJSONArray("disabledUndoRedoConfigList"));
            }
        } catch (JSONException e) {
            // The error is only logged. The method still goes on to build and return whatever was
            // parsed before the failure.
            Log.e(TAG, "JSONException: " + e.getMessage());
        }

        // Each loop fetches or creates the activity's page config and sets one distinct field, so
        // the loop order does not affect the result. Example: activity "A" appears in the expand
        // and disabled-gesture arrays. It gets one config with both sets, and its enabled and
        // undo/redo fields are left as HandwritingPageConfig's defaults.
        Map<String, HandwritingPageConfig> pageConfigMap = new HashMap<>();
        expandViewConfig.forEach((activityName, expandViewConfigs) -> {
            HandwritingPageConfig pageConfig = pageConfigMap.get(activityName);
            if (pageConfig == null) {
                pageConfig = new HandwritingPageConfig();
            }
            pageConfig.setExpandConfigs(expandViewConfigs);
            // The put is needed when the config was created just above. Putting back an existing
            // config replaces it with the same object.
            pageConfigMap.put(activityName, pageConfig);
        });
        enabledViewConfig.forEach((activityName, enabledViewConfigs) -> {
            HandwritingPageConfig pageConfig = pageConfigMap.get(activityName);
            if (pageConfig == null) {
                pageConfig = new HandwritingPageConfig();
            }
            pageConfig.setEnabledConfigs(enabledViewConfigs);
            pageConfigMap.put(activityName, pageConfig);
        });
        disabledGestureConfig.forEach((activityName, disabledGestureConfigs) -> {
            HandwritingPageConfig pageConfig = pageConfigMap.get(activityName);
            if (pageConfig == null) {
                pageConfig = new HandwritingPageConfig();
            }
            pageConfig.setDisabledGestureConfigs(disabledGestureConfigs);
            pageConfigMap.put(activityName, pageConfig);
        });
        disabledUndoRedoConfig.forEach((activityName, disabledUndoRedoConfigs) -> {
            HandwritingPageConfig pageConfig = pageConfigMap.get(activityName);
            if (pageConfig == null) {
                pageConfig = new HandwritingPageConfig();
            }
            pageConfig.setDisabledUndoRedoConfigs(disabledUndoRedoConfigs);
            pageConfigMap.put(activityName, pageConfig);
        });
        return pageConfigMap;
    }

    /**
     * Each entry needs "activityName" and a "config" array. Each config item needs
     * "idResourceName", "className" and an "expandViewInfoList" array. Each item in that list
     * needs its own "idResourceName", "className" and an integer "level". Any missing field throws
     * JSONException to the caller.
     */
    private static Map<String, Set<HandwritingExpandViewConfig>> parseExpandViewConfig(JSONArray expandViewConfigList) throws JSONException {
        Map<String, Set<HandwritingExpandViewConfig>> result = new HashMap<>();
        for (int i = 0; i < expandViewConfigList.length(); i++) {
            JSONObject expandViewConfig = expandViewConfigList.getJSONObject(i);
            String activityName = expandViewConfig.getString("activityName");
            JSONArray configs = expandViewConfig.getJSONArray("config");
            Set<HandwritingExpandViewConfig> expandViewConfigSet = new HashSet<>();
            for (int j = 0; j < configs.length(); j++) {
                JSONObject configItem = configs.getJSONObject(j);
                String id = configItem.getString("idResourceName");
                String className = configItem.getString("className");
                JSONArray expandViewInfoList = configItem.getJSONArray("expandViewInfoList");
                Set<HandwritingExpandViewInfo> expandViewInfoSet = new HashSet<>();
                for (int k = 0; k < expandViewInfoList.length(); k++) {
                    JSONObject expandViewInfo = expandViewInfoList.getJSONObject(k);
                    String expandViewId = expandViewInfo.getString("idResourceName");
                    String expandViewClassName = expandViewInfo.getString("className");
                    // getInt coerces a numeric string, or a fractional number, to an int, and
                    // throws if it cannot.
                    int expandViewLevel = expandViewInfo.getInt("level");
                    expandViewInfoSet.add(new HandwritingExpandViewInfo(
                            expandViewId,
                            expandViewClassName,
                            expandViewLevel
                    ));
                }
                expandViewConfigSet.add(new HandwritingExpandViewConfig(
                        id,
                        className,
                        expandViewInfoSet
                ));
            }
            // If the same activityName appears twice in this array, the later entry replaces the
            // earlier one. The same rule holds in the other three helpers.
            result.put(activityName, expandViewConfigSet);
        }
        return result;
    }

    /**
     * Each entry needs "activityName" and a "config" array. Each item in that array needs
     * "idResourceName", "className" and "autoHandwritingEnabled".
     */
    private static Map<String, Set<HandwritingEnabledViewConfig>> parseEnabledViewConfig(
            JSONArray enabledViewConfigList) throws JSONException {
        Map<String, Set<HandwritingEnabledViewConfig>> result = new HashMap<>();

        for (int i = 0; i < enabledViewConfigList.length(); i++) {
            JSONObject enabledViewConfig = enabledViewConfigList.getJSONObject(i);
            String activityName = enabledViewConfig.getString("activityName");
            JSONArray configs = enabledViewConfig.getJSONArray("config");
            Set<HandwritingEnabledViewConfig> enabledViewConfigs = new HashSet<>();
            for (int j = 0; j < configs.length(); j++) {
                JSONObject configItem = configs.getJSONObject(j);
                String id = configItem.getString("idResourceName");
                String className = configItem.getString("className");
                // getBoolean also accepts the strings "true" and "false", ignoring case. Any other
                // value throws.
                boolean autoHandwritingEnabled = configItem.getBoolean("autoHandwritingEnabled");
                enabledViewConfigs.add(new HandwritingEnabledViewConfig(
                        id,
                        className,
                        autoHandwritingEnabled
                ));
            }
            result.put(activityName, enabledViewConfigs);
        }
        return result;
    }

    /**
     * Each item here carries an int "disabledGestures" alongside the view id and class name. The
     * shape otherwise matches the enabled-view array.
     */
    private static Map<String, Set<HandwritingDisabledGestureConfig>> parseDisabledGestureConfig(
            JSONArray disabledGestureConfigList) throws JSONException {
        Map<String, Set<HandwritingDisabledGestureConfig>> result = new HashMap<>();
        for (int i = 0; i < disabledGestureConfigList.length(); i++) {
            JSONObject disabledGestureConfig = disabledGestureConfigList.getJSONObject(i);
            String activityName = disabledGestureConfig.getString("activityName");
            JSONArray configs = disabledGestureConfig.getJSONArray("config");
            Set<HandwritingDisabledGestureConfig> disabledGestureConfigs = new HashSet<>();
            for (int j = 0; j < configs.length(); j++) {
                JSONObject configItem = configs.getJSONObject(j);
                String id = configItem.getString("idResourceName");
                String className = configItem.getString("className");
                int disabledGestures = configItem.getInt("disabledGestures");
                disabledGestureConfigs.add(new HandwritingDisabledGestureConfig(
                        id,
                        className,
                        disabledGestures
                ));
            }
            result.put(activityName, disabledGestureConfigs);
        }
        return result;
    }

    /**
     * Undo/redo items need only "idResourceName" and "className". No per-item setting is read.
     */
    private static Map<String, Set<HandwritingDisabledUndoRedoConfig>> parseDisabledUndoRedoConfig(
            JSONArray disabledUndoRedoConfigList
    ) throws JSONException {
        Map<String, Set<HandwritingDisabledUndoRedoConfig>> result = new HashMap<>();
        for (int i = 0; i < disabledUndoRedoConfigList.length(); i++) {
            JSONObject disabledUndoRedoConfig = disabledUndoRedoConfigList.getJSONObject(i);
            String activityName = disabledUndoRedoConfig.getString("activityName");
            JSONArray configs = disabledUndoRedoConfig.getJSONArray("config");
            Set<HandwritingDisabledUndoRedoConfig> disabledUndoRedoConfigs = new HashSet<>();
            for (int j = 0; j < configs.length(); j++) {
                JSONObject configItem = configs.getJSONObject(j);
                String id = configItem.getString("idResourceName");
                String className = configItem.getString("className");
                disabledUndoRedoConfigs.add(new HandwritingDisabledUndoRedoConfig(
                        id,
                        className
                ));
            }
            result.put(activityName, disabledUndoRedoConfigs);
        }
        return result;
    }
}
