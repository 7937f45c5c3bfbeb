/*
 * Hooks to show and query the branch search guide view, and to enter quick search when needed.
 */
package com.mi.globallauncher.branchInterface;

public interface BranchInitInterface {
    void showBranchSearchGuideView();

    void handleDragAndHideAppsGuideViewAfterGuide();

    boolean isBranchSearchGuideViewVisible();

    void enterQuickSearchIfNeeded();
}
