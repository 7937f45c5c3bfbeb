/*
 * Caches the parsed handwriting config, taken from MiuiInputManager, in a single shared instance,
 * and answers lookups by activity name. A lookup falls back first to the "*" entry and then to a
 * new, empty page config.
 */
package miui.hardware.input.handwriting;

import java.util.Map;

import miui.hardware.input.MiuiInputManager;
import miui.hardware.input.handwriting.config.HandwritingPageConfig;

public class MiuiHandwritingManager {
    private static volatile MiuiHandwritingManager sInstance;
    private final MiuiInputManager mMiuiInputManager;
    private Map<String, HandwritingPageConfig> mConfigs;

    private MiuiHandwritingManager() {
        mMiuiInputManager = MiuiInputManager.getInstance();
    }

    public static MiuiHandwritingManager getInstance() {
        if (sInstance == null) {
            synchronized (MiuiHandwritingManager.class) {
                if (sInstance == null) {
                    sInstance = new MiuiHandwritingManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * On the first call the config is parsed once and then kept for good, so later changes to the
     * app config are never seen. A null MiuiInputManager, or a failed parse, caches an empty or
     * partial map. Synchronization keeps that first parse from running twice.
     */
    public synchronized HandwritingPageConfig getPageConfig(String activityName) {
        if (mConfigs == null) {
            mConfigs = MiuiHandwritingConfigUtils.parseHandwritingConfig(
                    mMiuiInputManager != null ? mMiuiInputManager.getHandwritingAppConfig() : ""
            );
        }
        HandwritingPageConfig pageConfig = mConfigs.get(activityName);
        if (pageConfig != null) {
            return pageConfig;
        }
        // The "*" entry applies to any activity that has no entry of its own.
        HandwritingPageConfig allConfig = mConfigs.get("*");
        if (allConfig != null) {
            return allConfig;
        }
        // A fresh object is built on every call and never stored, so callers that change it do not
        // affect later lookups.
        return new HandwritingPageConfig();
    }
}
