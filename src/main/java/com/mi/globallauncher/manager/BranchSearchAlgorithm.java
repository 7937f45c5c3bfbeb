/*
 * Debounces typed queries and sends them to the Branch search SDK, then hands the results to a
 * BranchSearchCallback on mResultHandler's thread. doUniSearch stores the newest query and
 * callback and asks for auto-suggestions at once. It then queues a BranchSearchRunnable, delayed
 * 400 ms with the previous one cancelled in show-type mode 0, or posted at once in mode 1. When
 * the runnable runs it starts a plain or composite search for that mode. The listeners hold the
 * algorithm only weakly and drop any result whose query no longer equals mLastQuery; they also
 * drop remote results while mInterruptActiveRequests is set.
 */
package com.mi.globallauncher.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.mi.globallauncher.branchInterface.BranchSearchCallback;
import com.mi.globallauncher.util.CommercialLogger;

import io.branch.search.BranchAppStoreSearchResult;
import io.branch.search.BranchAutoSuggestRequest;
import io.branch.search.BranchAutoSuggestResult;
import io.branch.search.BranchCompositeSearchRequest;
import io.branch.search.BranchError;
import io.branch.search.BranchLocalSearchResult;
import io.branch.search.BranchSearch;
import io.branch.search.BranchSearchError;
import io.branch.search.BranchSearchRequest;
import io.branch.search.BranchSearchResult;
import io.branch.search.IBranchAutoSuggestEvents;
import io.branch.search.IBranchExclusiveCompositeSearchPlusAppStoreEvents;
import io.branch.search.IBranchSearchEvents;

import java.lang.ref.WeakReference;

public class BranchSearchAlgorithm {
    private static final String TAG = "BranchSearchAlgorithm";
    private LocalBranchSearchEvents mLocalBranchSearchEvents;
    private LocalBranchCompositeSearchEvents mLocalBranchCompositeSearchEvents;
    /**
     * Replaced on every doUniSearch call, and posted lambdas read it when they run, so every
     * delivery goes to the most recently supplied callback.
     */
    private BranchSearchCallback mCallback;
    /**
     * Wall-clock time in ms of the previous doUniSearch call, compared against
     * BRANCH_DEBOUNCE_INTERVAL.
     */
    private long mLastBranchQueryStamp;
    private BranchSearchRunnable mBranchSearchRunnable;

    private Handler mResultHandler;
    private static final long BRANCH_DEBOUNCE_INTERVAL = 400L;
    /**
     * With a minimum of 1, any non-empty query passes, so the length check adds nothing beyond the
     * isEmpty check.
     */
    public static final int BRANCH_QUERY_LENGTH = 1;
    /**
     * Latest query passed to doUniSearch; listeners compare against it to discard stale responses.
     */
    private String mLastQuery;
    /**
     * While true, remote results and errors are dropped when they arrive; composite local results
     * are still delivered.
     */
    private boolean mInterruptActiveRequests;

    public BranchSearchAlgorithm() {
        mLocalBranchSearchEvents = new LocalBranchSearchEvents(this);
        mLocalBranchCompositeSearchEvents = new LocalBranchCompositeSearchEvents(this);
        // The no-argument Handler binds to the looper of the constructing thread, so results and
        // delayed searches run there; constructing on a thread without a looper throws.
        mResultHandler = new Handler();
    }

    /**
     * Listener for mode-0 searches. The weak reference keeps an in-flight SDK request from holding
     * the algorithm alive; mQuery is set only by the two-argument constructor and stays null
     * otherwise.
     */
    private static class LocalBranchSearchEvents implements IBranchSearchEvents {
        private WeakReference<BranchSearchAlgorithm> mReference;
        private String mQuery;

        public LocalBranchSearchEvents(BranchSearchAlgorithm algorithm) {
            mReference = new WeakReference<>(algorithm);
        }

        public LocalBranchSearchEvents(BranchSearchAlgorithm algorithm, String query) {
            this(algorithm);
            mQuery = query;
        }

        @Override
        public void onBranchSearchResult(BranchSearchResult result) {
            if (mReference != null) {
                CommercialLogger.d(TAG, "branch search result");
                BranchSearchAlgorithm algorithm = mReference.get();
                // Staleness is judged by the query echoed in the result's request: if "ma" was
                // sent but the user has since typed "map", the "ma" result is discarded.
                if (algorithm != null && !algorithm.mInterruptActiveRequests
                        && TextUtils.equals(algorithm.mLastQuery, result.getBranchSearchRequest().getQuery())) {
                    algorithm.mResultHandler.post(() -> algorithm.mCallback.onUniSearchResult(result));
                }
            }
        }

        @Override
        public void onBranchSearchError(BranchSearchError e) {
            if (mReference != null) {
                CommercialLogger.d(TAG, "branch search error, message is " + e.getErrorMsg());
                BranchSearchAlgorithm algorithm = mReference.get();
                // An error clears the current results with null only if its request query still
                // equals the most recent query.
                if (algorithm != null && !algorithm.mInterruptActiveRequests
                        && TextUtils.equals(algorithm.mLastQuery, mQuery)) {
                    algorithm.mResultHandler.post(() -> algorithm.mCallback.onUniSearchResult(null));
                }
            }
        }
    }

    /**
     * Listener for mode-1 composite searches, which report local and remote results through
     * separate callbacks.
     */
    private static class LocalBranchCompositeSearchEvents implements IBranchExclusiveCompositeSearchPlusAppStoreEvents {
        private WeakReference<BranchSearchAlgorithm> mReference;

        private String mQuery;

        public LocalBranchCompositeSearchEvents(BranchSearchAlgorithm algorithm) {
            mReference = new WeakReference<>(algorithm);
        }

        public LocalBranchCompositeSearchEvents(BranchSearchAlgorithm algorithm, String query) {
            this(algorithm);
            mQuery = query;
        }

        @Override
        public void onBranchLocalSearchComplete(BranchLocalSearchResult result) {
            if (mReference != null) {
                BranchSearchAlgorithm algorithm = mReference.get();
                // Local results are forwarded whenever non-null and for the latest query, without
                // the interrupt check used for remote results.
                if (algorithm != null && result != null
                        && TextUtils.equals(algorithm.mLastQuery, mQuery)) {
                    algorithm.mResultHandler.post(() -> algorithm.mCallback.onUniLocalSearchResult(result));
                }
            }
        }

        @Override
        public void onAppStoreSearchComplete(BranchAppStoreSearchResult result, BranchError e) {

        }

        @Override
        public void onBranchRemoteSearchComplete(BranchSearchResult result, BranchSearchError e) {
            if (mReference != null) {
                BranchSearchAlgorithm algorithm = mReference.get();
                // A null result (the error case) delivers nothing here, whereas the plain listener
                // posts null on error.
                if (algorithm != null && result != null && !algorithm.mInterruptActiveRequests
                        && TextUtils.equals(algorithm.mLastQuery, result.getBranchSearchRequest().getQuery())) {
                    algorithm.mResultHandler.post(() -> algorithm.mCallback.onUniSearchResult(result));
                }
            }
        }
    }

    /**
     * Non-static so it can pass BranchSearchAlgorithm.this to the listeners; while queued on the
     * handler it holds the algorithm strongly.
     */
    private class BranchSearchRunnable implements Runnable {
        private String query;

        public BranchSearchRunnable(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            // doUniSearch schedules runnables without filtering, so an empty query reaches here
            // and is skipped.
            if (!TextUtils.isEmpty(query) && query.length() >= BRANCH_QUERY_LENGTH &&
                    BranchSearch.getInstance() != null) {
                // The show-type pref is read again when the runnable runs, so it can differ from
                // the value used to schedule it; any value other than 0 or 1 sends no request.
                int branchShowTypeVersion = BranchInterface.getCommercialPref().getBranchShowTypeVersion();

                if (branchShowTypeVersion == 0) {
                    BranchSearchRequest request = BranchSearchRequest.create(query);
                    BranchSearch.getInstance().query(request,
                            new LocalBranchSearchEvents(BranchSearchAlgorithm.this, query));
                } else if (branchShowTypeVersion == 1) {
                    BranchCompositeSearchRequest request = BranchCompositeSearchRequest.create(query);
                    BranchSearch.getInstance().compositeSearch(request,
                            new LocalBranchCompositeSearchEvents(BranchSearchAlgorithm.this, query));
                }

            }
        }
    }

    public void doUniSearch(String query, BranchSearchCallback callback) {
        // Query and callback are recorded before the open check, so even when Branch is closed,
        // late responses to earlier queries fail the mLastQuery match.
        mLastQuery = query;
        mCallback = callback;
        CommercialLogger.d(TAG, "do uni search");
        if (!BranchInterface.branchSearchIns().isBranchOpen()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        if (BranchInterface.branchSearchIns().isBranchOpen()) {
            // Auto-suggest is not debounced; every call with a non-empty query issues a request.
            getAutoSuggest(query);
        }
        int branchShowTypeVersion = BranchInterface.getCommercialPref().getBranchShowTypeVersion();
        // keep the pending search so a quick follow-up query can cancel it
        BranchSearchRunnable previousRunnable = mBranchSearchRunnable;
        mBranchSearchRunnable = new BranchSearchRunnable(query);
        if(branchShowTypeVersion == 0) {
            // Calls at t=0 and t=150 ms: 150 < 400, so the first runnable is removed and only the
            // second runs, at t=550. Outside the window, the previous runnable was posted at least
            // 400 ms earlier and is already due.
            if (currentTime - mLastBranchQueryStamp < BRANCH_DEBOUNCE_INTERVAL && previousRunnable != null) {
                mResultHandler.removeCallbacks(previousRunnable);
            }
            mResultHandler.postDelayed(mBranchSearchRunnable, BRANCH_DEBOUNCE_INTERVAL);
        } else if (branchShowTypeVersion == 1) {
            // Composite mode has no debounce; each call issues a search on the next handler turn.
            mResultHandler.post(mBranchSearchRunnable);
        }
        // Updated in every mode, so switching modes keeps the debounce window measured from the
        // last call.
        mLastBranchQueryStamp = currentTime;
    }

    /**
     * Suggestions go to mCallback straight from the SDK callback, without posting to
     * mResultHandler and without an mLastQuery check.
     */
    private void getAutoSuggest(String query) {
        if (!TextUtils.isEmpty(query) && query.length() >= BRANCH_QUERY_LENGTH &&
                BranchSearch.getInstance() != null) {
            BranchAutoSuggestRequest request = BranchAutoSuggestRequest.create(query);
            BranchSearch.getInstance().autoSuggest(request, new IBranchAutoSuggestEvents() {
                @Override
                public void onBranchAutoSuggestResult(BranchAutoSuggestResult result) {
                    // An empty suggestion list is reported as null, the same as an error, so the
                    // callback sees a single "nothing" value.
                    if (result != null && result.getSuggestions().size() != 0) {
                        CommercialLogger.d(TAG, "onAuttoSuggest: " + result.getSuggestions().toString());
                        mCallback.onAutoSuggestResult(result);
                    } else {
                        mCallback.onAutoSuggestResult(null);
                    }
                }

                @Override
                public void onBranchAutoSuggestError(BranchSearchError e) {
                    CommercialLogger.d(TAG, "Error for Branch AutoSuggest. " + e.getErrorCode() + " " + e.getErrorMsg());
                    mCallback.onAutoSuggestResult(null);
                }
            });
        }
    }

    /**
     * The flag is read when responses arrive, so setting it also drops results of requests already
     * sent.
     */
    public void setInterruptActiveRequests(boolean interruptActiveRequests) {
        mInterruptActiveRequests = interruptActiveRequests;
    }
}
