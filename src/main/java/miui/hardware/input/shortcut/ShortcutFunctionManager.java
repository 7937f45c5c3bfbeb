/*
 * Builds, once per process, a table of which shortcut functions this device offers and which
 * actions can trigger each one. The table is read from two XML resources in the android.miui
 * package. The constructor parses the extra config first and then the default one into a single
 * shared map keyed by function name, then by action type, holding lists of action names. A
 * function is kept only if it passes a feature check and a region check, each action is kept only
 * if it passes its own feature check, and a function with no surviving action is left out.
 */
package miui.hardware.input.shortcut;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.SystemProperties;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Slog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import miui.hardware.input.InputFeature;
import miui.os.Build;

import org.xmlpull.v1.XmlPullParser;

/**
 * Singleton whose only state is the parsed map, filled during construction and returned live by
 * getAllSupportShortcutInfoMap.
 */
public class ShortcutFunctionManager {

    private static final String TAG = "ShortcutFunctionManager";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to an instance that is only partly built.
     */
    private static volatile ShortcutFunctionManager sShortcutFunctionManager;
    private final Context mContext;

    /**
     * The XML layout: FunctionInfo elements carry function, regionType and regions attributes, and
     * their action children carry a type attribute with the action name as element text.
     */
    private static final String ATTRIBUTE_TYPE = "type";
    private static final String ATTRIBUTE_FUNCTION = "function";
    private static final String ATTRIBUTE_REGION_TYPE = "regionType";
    private static final String ATTRIBUTE_REGIONS = "regions";
    private static final String TAG_SHORTCUT_INFO = "FunctionInfo";
    private static final String TAG_SHORTCUT_ACTION = "action";
    private static final String DEFAULT_CONFIG_NAME = "shortcut_function_map";
    private static final String EXTRA_CONFIG_NAME = "shortcut_function_extra_map";
    /**
     * This value matches the type literal tested for double_click_volume_down in
     * currentActionHasSupport.
     */
    private static final String ATTRIBUTE_TYPE_GESTURE_SHORTCUT_SHOW_FOR_FUNCTION =
            "gesture_shortcut_show_for_function"; // 手势快捷功能映射
    private static final String ATTRIBUTE_TYPE_GESTURE_SHORTCUT_SHOW_FOR_ACTION =
            "gesture_shortcut_show_for_action"; // 手势快捷动作映射
    private static final String ATTRIBUTE_TYPE_KEY_SHORTCUT_SHOW_FOR_FUNCTION =
            "key_shortcut_show_for_action"; // 实体键快捷功能映射
    private static final String ATTRIBUTE_TYPE_OTHER_SHORTCUT_SHOW_FOR_FUNCTION =
            "other_shortcut_show_for_function"; // 其他快捷键映射

    /**
     * Outer map is synchronized and keeps the order in which function names were first inserted;
     * the inner maps and lists are plain and are not guarded.
     */
    private final Map<String, Map<String, List<String>>> mAllSupportShortcutInfoMap =
            Collections.synchronizedMap(new LinkedHashMap<>()); // functionName, <type, actionList>
    /**
     * Read once when the class loads, falling back to CN, and compared exactly against each entry
     * of a regions attribute.
     */
    public static final String CURRENT_DEVICE_REGION = SystemProperties.get("ro.miui.build.region", "CN");

    private ShortcutFunctionManager() {
        mContext = ActivityThread.currentApplication();
        // All XML parsing happens here, so the first getInstance call bears its full cost.
        initAllFunctionConfig();
    }

    public static ShortcutFunctionManager getInstance() {
        if (sShortcutFunctionManager == null) {
            synchronized (ShortcutFunctionManager.class) {
                if (sShortcutFunctionManager == null) {
                    sShortcutFunctionManager = new ShortcutFunctionManager();
                }
            }
        }
        return sShortcutFunctionManager;
    }

    private void initAllFunctionConfig() {
        // Extra is parsed before default, so if both configs keep the same function, the default
        // entry replaces the extra one while the key keeps the position the extra config gave it.
        initFunctionConfig(EXTRA_CONFIG_NAME);
        initFunctionConfig(DEFAULT_CONFIG_NAME);
    }

    /**
     * Pull-parses one config, carrying the current FunctionInfo's name, availability and
     * type-to-actions map across events until its end tag commits or drops it.
     */
    private void initFunctionConfig(String configType) {
        XmlResourceParser xmlResourceParser = null;
        String currentShortcutFunctionName = null;
        boolean currentFunctionAvailable = false;
        LinkedHashMap<String, List<String>> currentShortcutInfo = null;
        List<String> currentShortcutActionInfo = null;
        try {
            xmlResourceParser = getXmlResourceParser(configType);
            if (xmlResourceParser == null) {
                Slog.d(TAG, "int function fail,configType=" + configType);
                return;
            }
            int eventType = xmlResourceParser.getEventType();
            while (true) {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String elementName = xmlResourceParser.getName();
                        if (TAG_SHORTCUT_INFO.equals(elementName)) {
                            // Availability is decided once per FunctionInfo; every action inside
                            // inherits it.
                            currentFunctionAvailable = currentFunctionIsLegal(xmlResourceParser);
                            currentShortcutFunctionName = xmlResourceParser.getAttributeValue(null, ATTRIBUTE_FUNCTION);
                            currentShortcutInfo = new LinkedHashMap<>();
                        } else if (TAG_SHORTCUT_ACTION.equals(elementName)) {
                            if (!currentFunctionAvailable) {
                                // This break leaves only the switch, so the loop goes on; the
                                // skipped action's text event then falls through the default
                                // branch.
                                break;
                            }
                            String type = xmlResourceParser.getAttributeValue(null, ATTRIBUTE_TYPE);
                            // Actions sharing a type attribute collect into one list, and a
                            // missing type becomes a null key, which LinkedHashMap accepts.
                            if (currentShortcutFunctionName != null && !currentShortcutInfo.containsKey(type)) {
                                currentShortcutActionInfo = new ArrayList<>();
                                currentShortcutInfo.put(type, currentShortcutActionInfo);
                            } else if (currentShortcutFunctionName != null) {
                                currentShortcutActionInfo = currentShortcutInfo.get(type);
                            }
                            // nextText leaves the parser on the action's end tag, and the next()
                            // at the loop bottom steps past it, so the END_TAG case never sees
                            // that tag.
                            String action = xmlResourceParser.nextText();
                            if (currentShortcutActionInfo != null
                                    && currentActionHasSupport(action, type, currentShortcutFunctionName)) {
                                currentShortcutActionInfo.add(action);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        String element = xmlResourceParser.getName();
                        if (TAG_SHORTCUT_INFO.equals(element) && currentShortcutFunctionName != null
                                && currentFunctionAvailable) {
                            if (currentShortcutInfo != null) {
                                // This flattened list serves only the emptiness check and the log;
                                // the stored value is the per-type map, which can still hold empty
                                // lists for types whose actions were all filtered out.
                                List<String> currentActionInfo = new ArrayList<>();
                                currentShortcutInfo.forEach((type, shortcutActionInfo) -> {
                                    if (shortcutActionInfo.size() > 0) {
                                        currentActionInfo.addAll(shortcutActionInfo);
                                    }
                                });
                                if (!currentActionInfo.isEmpty()) {
                                    Slog.d(TAG, "init config,function=" + currentShortcutFunctionName
                                            + ", supportActions=" + currentActionInfo);
                                    mAllSupportShortcutInfoMap.put(currentShortcutFunctionName, currentShortcutInfo);
                                }
                            }
                            // Resetting these means any action tag found before the next
                            // FunctionInfo has no list to add to.
                            currentShortcutFunctionName = null;
                            currentShortcutInfo = null;
                            currentShortcutActionInfo = null;
                        }
                        break;

                    default:
                        break;
                }

                eventType = xmlResourceParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Slog.e(TAG, "init default fail," + e.getMessage());
        } finally {
            if (xmlResourceParser != null) {
                xmlResourceParser.close();
            }
        }
    }

    public Map<String, Map<String, List<String>>> getAllSupportShortcutInfoMap() {
        // Returns the shared map itself, so callers see and can change the singleton's state, and
        // iteration must synchronize on it as Collections.synchronizedMap requires.
        return mAllSupportShortcutInfoMap;
    }

    /**
     * Accepts a FunctionInfo when its function passes the feature check and its region rule
     * matches this build.
     */
    private boolean currentFunctionIsLegal(XmlResourceParser xmlResourceParser) {
        String elementName = xmlResourceParser.getName();
        if (TAG_SHORTCUT_INFO.equals(elementName)) {
            String currentShortcutFunctionValue = xmlResourceParser.getAttributeValue(null, ATTRIBUTE_FUNCTION);
            String currentShortcutRegionType = xmlResourceParser.getAttributeValue(null, ATTRIBUTE_REGION_TYPE);
            String currentShortcutRegions = xmlResourceParser.getAttributeValue(null, ATTRIBUTE_REGIONS);
            if (currentFunctionHasSupport(currentShortcutFunctionValue)) {
                // Without a regions list, regionType decides: cn only on non-international builds,
                // global only on international ones, all everywhere, and any other or missing
                // value fails.
                if (TextUtils.isEmpty(currentShortcutRegions)) {
                    return ((!miui.os.Build.IS_INTERNATIONAL_BUILD && "cn".equals(currentShortcutRegionType))
                            || ("global".equals(currentShortcutRegionType) && miui.os.Build.IS_INTERNATIONAL_BUILD)
                            || "all".equals(currentShortcutRegionType));
                } else {
                    // A non-empty regions list overrides regionType. For example, "CN,IN" on a
                    // device whose region is IN passes, but no trimming is done, so "CN, IN"
                    // yields the entry " IN", which does not match.
                    List<String> regionList = Arrays.asList(currentShortcutRegions.split(","));
                    return regionList.contains(CURRENT_DEVICE_REGION);
                }
            }
        }
        return false;
    }

    // 按功能依赖的feature对功能进行过滤
    private boolean currentFunctionHasSupport(String function) {
        // A FunctionInfo without a function attribute is rejected here, so any function that is
        // kept always has a non-empty name.
        if (TextUtils.isEmpty(function)) {
            return false;
        }
        switch (function) {
            case "mi_pay":
                return MiuiSettings.Key.isTSMClientInstalled(mContext);
            case "launch_smarthome":
                return MiInputShortcutFeature.supportSmartHome(mContext); // 智能家居
            case "launch_voice_assistant":
                return MiInputShortcutFeature.supportXiaoAi(mContext);
            case "partial_screen_shot":
                return MiInputShortcutFeature.supportPartialScreenShot(); // 局部截屏
            case "voice_control":
            case "environment_speech_recognition":
                return MiInputShortcutFeature.supportAccessibilityFeature();
            case "hear_sound_subtitle":
            case "hear_sound":
                // The hear_sound variants are offered only when live subtitles are not, so they
                // never appear together with the live_subtitles functions.
                return (MiInputShortcutFeature.supportAccessibilityFeature() && !MiInputShortcutFeature.supportAccessibilityLiveSubtitles());
            case "live_subtitles":
            case "live_subtitles_full_screen":
                return MiInputShortcutFeature.supportAccessibilityLiveSubtitles(); // 实时字幕
            case "dump_log":
                return Build.IS_DEVELOPMENT_VERSION;
            case "au_pay":
                return InputFeature.IS_SUPPORT_KDDI; // au Pay功能
            case "google_pay" :
                return false; // google Pay功能
            case "turn_on_torch" :
                return Build.hasCameraFlash(mContext); // 手电筒功能
        }
        // Function names not listed above are accepted without any check.
        return true;
    }

    // 按动作依赖的feature对动作进行过滤
    private boolean currentActionHasSupport(String action, String type, String function) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        switch (action) {
            case "double_knock": // 关节双击
            case "knock_long_press_horizontal_slid": // 关节长按横滑
                return MiInputShortcutFeature.supportKnockFeature(mContext); // 是否支持关节功能
            case "back_triple_tap": // 背面3击
            case "back_double_tap": // 背面2击
                return MiInputShortcutFeature.supportBackTapSensorFeature(mContext); // 是否支持背屏
            case "fingerprint_double_tap": // 指纹双击
                return MiInputShortcutFeature.supportFingerPrintDoubleTap(); // 是否支持指纹双击功能
            case "knock_gesture_v":
            case "knock_slide_shape":
            case "knock_vertical_slid":
                return MiInputShortcutFeature.supportKnockFeature(mContext); // 是否支持关节功能
            case "long_press_home_key":
                return !miui.os.Build.IS_INTERNATIONAL_BUILD; // 非国际版的长按home键
            case "double_click_volume_down":
                // The action is dropped only when all three hold: the function is launch_camera,
                // the type is the gesture function mapping, and camera street mode is supported;
                // for any other function or type it is kept.
                return (!"launch_camera".equals(function) || !"gesture_shortcut_show_for_function".equals(type) || !InputFeature.supportCameraStreetMode()); // 街拍模式

        }
        // Action names not listed above are accepted without any check.
        return true;
    }

    /**
     * 从 android.miui 包的 xml 资源中读取配置文件
     */
    private XmlResourceParser getXmlResourceParser(String configName) {
        // getIdentifier returns 0 when the resource is absent, which gives null here and makes
        // initFunctionConfig log and return without adding entries.
        int resId = mContext.getResources().getIdentifier(configName, "xml", "android.miui");
        if (resId != 0) {
            return mContext.getResources().getXml(resId);
        }
        return null;
    }
}
