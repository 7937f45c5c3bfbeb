package com.scenariorecognition;

import android.os.Bundle;

/** Stand-in for the OS scenario hint service's client (not served): no such service runs, so no hint is sent. */
public final class ScenarioRecognition {
    private static final ScenarioRecognition sInstance = new ScenarioRecognition();

    private ScenarioRecognition() {
    }

    public static ScenarioRecognition getInstance() {
        return sInstance;
    }

    /** Sends nothing. */
    public void setScenarioState(long type, long timestamp, boolean isStart) {
    }

    /** Sends nothing. */
    public void setScenarioState(long type, long timestamp, boolean isStart, Bundle extras) {
    }

    /** Sends nothing. */
    public void setScenarioState(long type, long timestamp, boolean isStart, String packageName) {
    }
}
