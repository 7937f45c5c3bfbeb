/*
 * Chooses one of two lazily created instances by the current launcher mode; subclasses give only
 * the file name. getRemovedInfo reads that file once, on its first use with a non-null name, and
 * caches the parsed map, so later changes to the file are not seen by that instance. Each instance
 * keeps the context from the call that created it.
 */
package com.miui.home.model.core;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.model.api.ItemInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Where removed apps sat, read from a file of the current launcher mode so that a reinstalled app
 * can go back to its place. Each line is "component,container,screen,cellX,cellY" with the
 * component flattened.
 */
public abstract class RemovedComponentInfoList {
    private static final String TAG = "RemovedComponentInfoList";
    private static RemovedComponentInfoList sDrawerInstance;
    private static RemovedComponentInfoList sElderlyInstance;

    protected final Context mContext;
    private HashMap<ComponentName, ItemInfo> mRemovedInfos;

    protected RemovedComponentInfoList(Context context) {
        mContext = context;
    }

    /** The file this list is read from. */
    protected abstract String getReaderFileName();

    /** The list of the current launcher mode. */
    public static synchronized RemovedComponentInfoList getInstance(Context context) {
        // The mode is checked on every call, so after a mode switch the other instance, with its
        // own cache, is returned.
        if (ILauncherMode.Companion.getCurrentMode().isElderlyManMode()) {
            if (sElderlyInstance == null) {
                sElderlyInstance = new RemovedElderlyComponentInfoList(context);
            }
            return sElderlyInstance;
        }
        if (sDrawerInstance == null) {
            sDrawerInstance = new RemovedDrawerComponentInfoList(context);
        }
        return sDrawerInstance;
    }

    /** The last place of the removed component, or null when none is known. */
    public synchronized ItemInfo getRemovedInfo(ComponentName componentName) {
        if (componentName == null) {
            return null;
        }
        // Loaded once. A missing or unreadable file caches an empty map, which is not retried.
        if (mRemovedInfos == null) {
            mRemovedInfos = read();
        }
        return mRemovedInfos.get(componentName);
    }

    private HashMap<ComponentName, ItemInfo> read() {
        HashMap<ComponentName, ItemInfo> infos = new HashMap<>();
        File file = new File(getReaderFileName());
        if (!file.exists()) {
            return infos;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // For example "pkg/.Main,-100,3,1,2" gives container -100, screen 3, cellX 1,
                // cellY 2. Fields past the fifth are ignored, and a later line for the same
                // component replaces an earlier one.
                String[] parts = line.trim().split(",");
                if (parts.length < 5) {
                    continue;
                }
                // A string that can't be unflattened into a component gives null, and that line is
                // skipped.
                ComponentName component = ComponentName.unflattenFromString(parts[0]);
                if (component == null) {
                    continue;
                }
                try {
                    ItemInfo info = new ItemInfo();
                    info.container = Long.parseLong(parts[1]);
                    info.screenId = Long.parseLong(parts[2]);
                    info.cellX = Integer.parseInt(parts[3]);
                    info.cellY = Integer.parseInt(parts[4]);
                    infos.put(component, info);
                } catch (NumberFormatException e) {
                    // A field that isn't a number skips only that line.
                    Log.w(TAG, "bad line: " + line);
                }
            }
        } catch (IOException e) {
            // An error partway through keeps the lines already read.
            Log.w(TAG, "read failed: " + file, e);
        }
        return infos;
    }
}
