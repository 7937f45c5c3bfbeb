package io.branch.search;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the search SDK's configuration (not served): key, tracking status and listeners; no server config ever arrives. */
public class BranchConfiguration {
    /** Whether the user allowed data collection. */
    public enum BranchTrackingStatus {
        OPTED_IN,
        OPTED_OUT
    }

    /** Settings of the local app index. */
    public static final class LocalSettings {
    }

    private final List<ConfigurationListener> mListeners = new CopyOnWriteArrayList<>();
    private final LocalSettings mLocalSettings = new LocalSettings();
    private volatile BranchTrackingStatus mTrackingStatus = BranchTrackingStatus.OPTED_OUT;
    private String mBranchKey;

    public BranchConfiguration trackingStatus(BranchTrackingStatus status) {
        mTrackingStatus = status;
        return this;
    }

    public BranchTrackingStatus getOptedOutTrackingStatus() {
        return mTrackingStatus;
    }

    public boolean isOptedOut() {
        return mTrackingStatus == BranchTrackingStatus.OPTED_OUT;
    }

    public void setBranchKey(String key) {
        mBranchKey = key;
    }

    /** No intent handler is configured here: entities open through their default path. */
    public IBranchIntentHandler getIntentHandler() {
        return null;
    }

    /** The SDK runs in the launcher's own process, never embedded in another host. */
    public boolean isEmbedded() {
        return false;
    }

    public LocalSettings getLocalSettings() {
        return mLocalSettings;
    }

    /** Takes the key from the manifest when none was set. */
    public void reload(Context context) {
        if (TextUtils.isEmpty(mBranchKey)) {
            mBranchKey = Util.fetchBranchKey(context);
        }
    }

    /** The configuration the search server sends: null, as no server is reachable. */
    public JSONObject getServerConfig() {
        return null;
    }

    public void addConfigurationListener(ConfigurationListener listener) {
        mListeners.add(listener);
    }

    public void removeConfigurationListener(ConfigurationListener listener) {
        mListeners.remove(listener);
    }
}
