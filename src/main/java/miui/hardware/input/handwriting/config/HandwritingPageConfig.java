/*
 * Mutable container for four sets of per-view rules on one page: enabled views, expanded views,
 * views with disabled gestures and views with undo and redo disabled. Each set starts empty and is
 * replaced whole by its setter, and each getter returns the stored reference.
 */
package miui.hardware.input.handwriting.config;

import java.util.Collections;
import java.util.Set;

public class HandwritingPageConfig {
    /**
     * Collections.emptySet() is immutable, so adding to a set read before its setter ran throws
     * UnsupportedOperationException; build a new set and pass it to the setter instead.
     */
    private Set<HandwritingEnabledViewConfig> mEnabledConfigs = Collections.emptySet();
    private Set<HandwritingExpandViewConfig> mExpandConfigs = Collections.emptySet();
    private Set<HandwritingDisabledGestureConfig> mDisabledGestureConfigs = Collections.emptySet();
    private Set<HandwritingDisabledUndoRedoConfig> mDisabledUndoRedoConfigs = Collections.emptySet();

    public Set<HandwritingEnabledViewConfig> getEnabledConfigs() {
        return mEnabledConfigs;
    }

    /**
     * Stores the reference without a null check, so passing null makes getEnabledConfigs return
     * null; the other three setters behave the same way.
     */
    public void setEnabledConfigs(Set<HandwritingEnabledViewConfig> enabledConfigs) {
        this.mEnabledConfigs = enabledConfigs;
    }

    public Set<HandwritingExpandViewConfig> getExpandConfigs() {
        return mExpandConfigs;
    }

    public void setExpandConfigs(Set<HandwritingExpandViewConfig> expandConfigs) {
        this.mExpandConfigs = expandConfigs;
    }

    public Set<HandwritingDisabledGestureConfig> getDisabledGestureConfigs() {
        return mDisabledGestureConfigs;
    }

    public void setDisabledGestureConfigs(Set<HandwritingDisabledGestureConfig> disabledGestureConfigs) {
        mDisabledGestureConfigs = disabledGestureConfigs;
    }

    public Set<HandwritingDisabledUndoRedoConfig> getDisabledUndoRedoConfigs() {
        return mDisabledUndoRedoConfigs;
    }

    public void setDisabledUndoRedoConfigs(Set<HandwritingDisabledUndoRedoConfig> disabledUndoRedoConfigs) {
        mDisabledUndoRedoConfigs = disabledUndoRedoConfigs;
    }

    @Override
    public String toString() {
        return "HandwritingPageConfig{"
                + "mEnabledConfigs=" + mEnabledConfigs
                + ", mExpandConfigs=" + mExpandConfigs
                + ", mDisabledGestureConfigs=" + mDisabledGestureConfigs
                + ", mDisabledUndoRedoConfigs=" + mDisabledUndoRedoConfigs
                + '}';
    }
}
