package com.miui.home.launcher.overlay.assistant;

/**
 * Event carrying whether the assistant overlay asked for cold-start optimization.
 */
public class AssistantColdStartMessage {
    private final boolean mColdStartOptimize;

    public AssistantColdStartMessage(boolean coldStartOptimize) {
        mColdStartOptimize = coldStartOptimize;
    }

    public boolean isColdStartOptimize() {
        return mColdStartOptimize;
    }
}
