/*
 * Single callback, fired when the branch switch changes; it carries no value.
 */
package com.mi.globallauncher.branchInterface;

public interface BranchSwitchChangeListener {
    void onBranchSwitchChanged();
}
