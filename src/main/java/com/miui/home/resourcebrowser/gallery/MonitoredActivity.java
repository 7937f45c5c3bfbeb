package com.miui.home.resourcebrowser.gallery;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that tells its listeners when it is destroyed, so work it started can let go of it.
 */
public class MonitoredActivity extends Activity {
    /** Told when the activity is destroyed. */
    public interface LifeCycleListener {
        void onActivityDestroyed(MonitoredActivity activity);
    }

    private final List<LifeCycleListener> mListeners = new ArrayList<>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : new ArrayList<>(mListeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}
