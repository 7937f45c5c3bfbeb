/*
 * Lazily created singleton that owns a single BranchSearchAlgorithm. init must run before the
 * other calls take effect; until then setInterruptActiveRequests and doUniSearch do nothing, and
 * judgeBranchAlgorithmNonNull reports false.
 */
package com.mi.globallauncher.manager;

import com.mi.globallauncher.branchInterface.BranchSearchCallback;
import com.mi.globallauncher.branchInterface.IBranchSearchAlgorithm;

class BranchSearchAlgorithmImpl implements IBranchSearchAlgorithm {
    private static volatile BranchSearchAlgorithmImpl instance = null;
    private BranchSearchAlgorithm mBranchSearchAlgorithm;

    private BranchSearchAlgorithmImpl() {
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully constructed
     * instance.
     */
    public static IBranchSearchAlgorithm getInstance() {
        if (instance == null) {
            synchronized (BranchSearchAlgorithmImpl.class) {
                if (instance == null) {
                    instance = new BranchSearchAlgorithmImpl();
                }
            }
        }

        return instance;
    }

    public void init() {
        // Calling init again replaces the algorithm, so later searches go through a fresh instance
        // with its own handler, query state and interrupt flag.
        mBranchSearchAlgorithm = new BranchSearchAlgorithm();
    }

    public void setInterruptActiveRequests(boolean interruptActiveRequests) {
        if (mBranchSearchAlgorithm != null) {
            mBranchSearchAlgorithm.setInterruptActiveRequests(interruptActiveRequests);
        }
    }

    public boolean judgeBranchAlgorithmNonNull(){
        return mBranchSearchAlgorithm != null;
    }

    public void doUniSearch(String query, BranchSearchCallback callback){
        if(mBranchSearchAlgorithm != null){
            mBranchSearchAlgorithm.doUniSearch(query, callback);
        }
    }
}
