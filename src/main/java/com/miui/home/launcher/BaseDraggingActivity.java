package com.miui.home.launcher;

import android.os.Bundle;

import com.miui.home.common.gridconfig.GridConfig;
import com.miui.home.common.gridconfig.OnGridConfigChangeListener;

import java.util.ArrayList;

/**
 * Activity that hosts dragging: keeps the grid configuration and tells its listeners when the grid
 * changes with the device profile.
 */
public abstract class BaseDraggingActivity extends BaseActivity {
    protected GridConfig mGridConfig;
    private final ArrayList<OnGridConfigChangeListener> mGridConfigChangeListeners = new ArrayList<>();

    /** The superclass onCreate, for a subclass whose onCreate body runs woven around its join point. */
    public void super$onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void addOnGridConfigChangeListener(OnGridConfigChangeListener listener) {
        if (listener != null && !mGridConfigChangeListeners.contains(listener)) {
            mGridConfigChangeListeners.add(listener);
        }
    }

    public void removeOnGridConfigChangeListener(OnGridConfigChangeListener listener) {
        mGridConfigChangeListeners.remove(listener);
    }

    /** A device profile change reloads the grid, so the grid listeners hear of it too. */
    @Override
    public void dispatchDeviceProfileChanged() {
        super.dispatchDeviceProfileChanged();
        for (OnGridConfigChangeListener listener : new ArrayList<>(mGridConfigChangeListeners)) {
            listener.onGridConfigChanged();
        }
    }
}
