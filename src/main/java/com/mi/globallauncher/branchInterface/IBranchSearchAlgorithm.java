/*
 * Runs unified branch searches that report to a BranchSearchCallback; it also offers init, a
 * non-null check and an interrupt flag.
 */
package com.mi.globallauncher.branchInterface;

public interface IBranchSearchAlgorithm {
    void init();
    boolean judgeBranchAlgorithmNonNull();

    void setInterruptActiveRequests(boolean interrupt);

    void doUniSearch(String searchTxt, BranchSearchCallback callback);
}
