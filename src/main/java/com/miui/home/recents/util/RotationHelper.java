/*
 * Combines three stored rotation requests (multi-window, transition and state) into one
 * orientation value for the launcher activity. Each setter stores a changed request and calls
 * notifyChange, which acts only between initialize and destroy. It picks a value by fixed priority
 * and posts it through UiThreadHelper only when it differs from the last value posted. Static
 * helpers read the default display's rotation and sort rotations into landscape and portrait.
 */
package com.miui.home.recents.util;

import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.common.multithread.UiThreadHelper;

public class RotationHelper {
    private boolean mInitialized;
    private boolean mDestroyed;
    private final Launcher mLauncher;
    private int mCurrentTransitionRequest = 0;
    private int mCurrentStateRequest = 0;
    private int mMultiWindowRotationRequest;
    /**
     * Starts at -2, which no branch of notifyChange produces, so the first notifyChange after
     * initialize always posts.
     */
    private int mLastActivityFlags = -2;

    public RotationHelper(Launcher launcher) {
        mLauncher = launcher;
        updateMultiWindowRotationRequest();
    }

    public void updateMultiWindowRotationRequest() {
        boolean keepRecentsViewPortrait = DeviceConfig.isKeepRecentsViewPortrait();
        // Calls no notifyChange, so a value set here takes effect only at the next notifyChange;
        // the constructor relies on this, since it runs before initialize.
        this.mMultiWindowRotationRequest = keepRecentsViewPortrait ? 3 : 0;
    }

    public void setCurrentTransitionRequest(int request) {
        Log.e("RotationHelper", "setCurrentTransitionRequest: request=" + request);
        if (mCurrentTransitionRequest != request) {
            mCurrentTransitionRequest = request;
            notifyChange();
        }
    }

    public void setCurrentStateRequest(int request) {
        Log.e("RotationHelper", "setCurrentStateRequest: request=" + request);
        if (mCurrentStateRequest != request) {
            mCurrentStateRequest = request;
            notifyChange();
        }
    }

    public void updateRotationAnimation(int rotationAnimation) {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        // Leaving multi-window sets request 3, which maps to 1; entering sets 0, which hands the
        // decision to the transition and state requests.
        int request = inMultiWindowMode ? 0 : 3;
        if (mMultiWindowRotationRequest != request) {
            mMultiWindowRotationRequest = request;
            notifyChange();
        }
    }

    public void initialize() {
        // Only the first call enables notifyChange and applies the requests stored so far; later
        // calls do nothing.
        if (!mInitialized) {
            mInitialized = true;
            notifyChange();
        }
    }

    public void destroy() {
        // Nothing clears mDestroyed, so after this call notifyChange never posts again.
        if (!mDestroyed) {
            mDestroyed = true;
        }
    }

    private void notifyChange() {
        int activityFlags;
        if (mInitialized && !mDestroyed) {
            // Priority: rotatable device, then multi-window, then transition, then state request
            if (DeviceConfig.isRotatable()) {
                activityFlags = -1;
            } else {
                if (mMultiWindowRotationRequest != 0) {
                    activityFlags = getScreenOrientationByRequest(mMultiWindowRotationRequest);
                } else {
                    if (mCurrentTransitionRequest != 0) {
                        activityFlags = getScreenOrientationByRequest(mCurrentTransitionRequest);
                    } else {
                        // Example: not rotatable, multi-window request 0, transition request 0,
                        // state 1 outside multi-window mode gives 3; state 2 gives 14 and any
                        // other state gives 1.
                        if (mCurrentStateRequest == 2) {
                            activityFlags = 14;
                        } else {
                            if (mCurrentStateRequest == 1) {
                                if (DeviceConfig.isInMultiWindowMode()) {
                                    activityFlags = -1;
                                } else {
                                    activityFlags = 3;
                                }
                            } else {
                                activityFlags = 1;
                            }
                        }
                    }
                }
            }
            Log.e("RotationHelper", "notifyChange activityFlags=" + activityFlags + ", mMultiWindowRotationRequest=" + mMultiWindowRotationRequest + ", mCurrentTransitionRequest=" + mCurrentTransitionRequest + ", mCurrentStateRequest=" + mCurrentStateRequest);
            // Equal values are not posted again, so repeated requests that settle on the same
            // result cost no orientation change.
            if (activityFlags != mLastActivityFlags) {
                mLastActivityFlags = activityFlags;
                UiThreadHelper.setOrientationAsync(mLauncher, activityFlags);
            }
        }
    }

    public String toString() {
        return String.format("[mCurrentStateRequest=%d, mLastActivityFlags=%d]",
                mCurrentStateRequest, mLastActivityFlags);
    }

    /**
     * Request 2 gives 14, request 3 gives 1, anything else gives -1; notifyChange calls this only
     * with nonzero requests.
     */
    private int getScreenOrientationByRequest(int request) {
        if (request == 2) {
            return 14;
        }
        if (request != 3) {
            return -1;
        }
        return 1;
    }

    /** Rotation of the default display, as the gesture code reads the home rotation. */
    public static int getHomeRotation() {
        DisplayManager displayManager = Application.getInstance().getSystemService(DisplayManager.class);
        return displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRotation();
    }

    /** Whether the home (default display) rotation is a landscape one. */
    public static boolean isLandscapeRotation() {
        return isLandscapeRotation(getHomeRotation());
    }

    /**
     * Display rotations count quarter turns from 0, so 1 and 3 are the sideways ones.
     */
    public static boolean isLandscapeRotation(int rotation) {
        return rotation == 1 || rotation == 3;
    }

    /**
     * Rotations 0 and 2 are upright or upside down.
     */
    public static boolean isPortraitRotation(int rotation) {
        return rotation == 0 || rotation == 2;
    }
}
