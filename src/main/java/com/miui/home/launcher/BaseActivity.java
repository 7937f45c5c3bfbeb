package com.miui.home.launcher;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Base of the launcher's activities: tracks whether the activity is started and has been resumed,
 * and tells its device-profile listeners when the profile changes.
 */
public abstract class BaseActivity extends FragmentActivity {
    private final ArrayList<OnDeviceProfileChangeListener> mDPChangeListeners = new ArrayList<>();
    private boolean mStarted;
    private boolean mHasBeenResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateBeforeSuper(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /** Runs at the start of onCreate, before the framework restores any saved state. */
    protected void onCreateBeforeSuper(Bundle savedInstanceState) {
    }

    @Override
    protected void onStart() {
        mStarted = true;
        super.onStart();
    }

    @Override
    protected void onResume() {
        mHasBeenResumed = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        mStarted = false;
        super.onStop();
    }

    /** The view that shows the recent tasks overview. */
    public abstract <T extends View> T getOverviewPanel();

    /** The root of the activity's content. */
    public abstract View getRootView();

    public boolean isStarted() {
        return mStarted;
    }

    public boolean hasBeenResumed() {
        return mHasBeenResumed;
    }

    public void addOnDeviceProfileChangeListener(OnDeviceProfileChangeListener listener) {
        if (!mDPChangeListeners.contains(listener)) {
            mDPChangeListeners.add(listener);
        }
    }

    public void removeOnDeviceProfileChangeListener(OnDeviceProfileChangeListener listener) {
        mDPChangeListeners.remove(listener);
    }

    public void dispatchDeviceProfileChanged() {
        for (OnDeviceProfileChangeListener listener : new ArrayList<>(mDPChangeListeners)) {
            listener.onDeviceProfileChanged();
        }
    }

    /** Rethrows a throwable caught around a woven method body, wrapping checked ones. */
    protected static RuntimeException rethrow$(Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            throw (Error) throwable;
        }
        throw new RuntimeException(throwable);
    }
}
