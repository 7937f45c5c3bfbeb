/*
 * Tracks whether the system is in night mode and tells listeners only when that flips. mDark holds
 * the last state seen. Configuration-change broadcasts, received only while at least one listener
 * is registered, are compared against it, so other changes such as rotation reach no listener.
 */
package miui.mihome.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the system's night mode and tells its listeners when the skin switches between light
 * and dark. It listens for configuration changes while it has listeners.
 */
public class SkinManager extends BroadcastReceiver {
    private static SkinManager sInstance;

    private final Context mContext;
    private final List<SkinChangeListener> mListeners = new ArrayList<>();
    private boolean mDark;

    private SkinManager(Context context) {
        mContext = context.getApplicationContext();
        mDark = isDark();
    }

    public static synchronized SkinManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SkinManager(context);
        }
        return sInstance;
    }

    private boolean isDark() {
        // Masking uiMode keeps only the night bits: UI_MODE_NIGHT_YES gives true, while
        // UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both give false.
        int mode = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public synchronized void addListener(SkinChangeListener listener) {
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        if (mListeners.size() == 1) {
            // Refreshed here because no broadcasts were heard while there were no listeners, and a
            // stale value would hide or fake the first switch.
            mDark = isDark();
            mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        }
    }

    public synchronized void removeListener(SkinChangeListener listener) {
        if (mListeners.remove(listener) && mListeners.isEmpty()) {
            mContext.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean dark = isDark();
        List<SkinChangeListener> listeners;
        synchronized (this) {
            // An unchanged mode means the configuration change was something else, so no listener
            // is told.
            if (dark == mDark) {
                return;
            }
            mDark = dark;
            listeners = new ArrayList<>(mListeners);
        }
        // Called outside the lock on a copy, so a listener may add or remove listeners.
        for (SkinChangeListener listener : listeners) {
            listener.onSkinChanged(dark);
        }
    }
}
