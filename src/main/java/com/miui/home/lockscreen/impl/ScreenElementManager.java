/*
 * load reads the background from the state's element source and creates the unlocker, which
 * registers itself through the state's callbacks instead of being added here; addUnlocker is what
 * fills the list. The list is handed out live to the view, which lays out, draws and finishes its
 * entries.
 */
package com.miui.home.lockscreen.impl;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.miui.home.lockscreen.core.LockscreenState;

import java.util.ArrayList;

/**
 * Loads the lock screen's elements, its background image and its unlocker, keeps the unlockers
 * that register and hands them the user's touches.
 */
public class ScreenElementManager {
    private static final String BACKGROUND = "background.png";
    private static final String UNLOCKER_ID = "unlocker";

    private final LockscreenState mState;
    private final LockscreenHost mHost;
    private final ArrayList<UnlockerScreenElement> mUnlockers = new ArrayList<>();
    private Bitmap mBackground;

    public ScreenElementManager(LockscreenState state, LockscreenHost host) {
        mState = state;
        mHost = host;
    }

    public void load() {
        // Null when the lock screen folder has no background.png, and hasBackground then reports
        // false.
        mBackground = mState.source.getBitmap(BACKGROUND);
        new UnlockerScreenElement(mState, UNLOCKER_ID).init();
    }

    public boolean hasBackground() {
        return mBackground != null;
    }

    public Bitmap getBackground() {
        return mBackground;
    }

    public LockscreenState getState() {
        return mState;
    }

    public void addUnlocker(UnlockerScreenElement element) {
        // Duplicate registrations are ignored, so an unlocker is drawn and offered touches once.
        if (!mUnlockers.contains(element)) {
            mUnlockers.add(element);
        }
    }

    public void removeUnlocker(UnlockerScreenElement element) {
        mUnlockers.remove(element);
    }

    public ArrayList<UnlockerScreenElement> getUnlockers() {
        return mUnlockers;
    }

    /** Each touch counts as user activity; the first unlocker that takes it keeps it. */
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, moves and releases included, reschedules the device lock before any
        // unlocker sees it, even when no unlocker takes it.
        mHost.scheduleLockDevice();
        for (UnlockerScreenElement unlocker : mUnlockers) {
            if (unlocker.onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        for (UnlockerScreenElement unlocker : mUnlockers) {
            unlocker.reset();
        }
    }
}
