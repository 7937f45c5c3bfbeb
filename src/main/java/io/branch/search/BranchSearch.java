package io.branch.search;

import android.content.Context;

import io.branch.search.ui.KBranchZeroStateEvents;

import org.json.JSONException;

/**
 * The main interface into Branch Search engine.
 * Note the difference between <i>regular</i> queries of {@link BranchSearchRequest} and <i>suggest</i> queries of {@link BranchAutoSuggestRequest}:
 * the latter ones are meant for autosuggest-as-you-type UI elements.
 */
public abstract class BranchSearch{
    /**
     * Upper bound on queued tracking events. It is a mutable static, so a change applies to every
     * instance in the process.
     */
    public static int maxEventTrackingQueueSize = 100;

    /**
     * Returns the shared instance held by BranchSearch2. Call init first so there is one to
     * return.
     */
    public static BranchSearch getInstance() {
        return BranchSearch2.getSingleton();
    }

    /**
     * Initialises the shared BranchSearch2 instance and returns it. Configuration and metadata
     * parsing can throw JSONException.
     */
    public static BranchSearch init(Context c, BranchConfiguration b) throws InterruptedException, JSONException {
        return BranchSearch2.initialize(c, b);
    }

    /** Local query hint request. */
    public abstract void localQueryHint(BranchQueryHintRequest request, IBranchLocalQueryHintEvents events);

    /** Composite search request. */
    public abstract void compositeSearch(BranchCompositeSearchRequest request, IBranchExclusiveCompositeSearchPlusAppStoreEvents events);

    /** The main search interface. */
    public abstract boolean query(BranchSearchRequest request, IBranchSearchEvents events);

    /** Autosuggest variant of {@link #query(BranchSearchRequest, IBranchSearchEvents)}. */
    public abstract boolean autoSuggest(BranchAutoSuggestRequest request, IBranchAutoSuggestEvents events);

    /** Zero state suggestions. */
    public abstract void zeroState(BranchZeroStateRequest request, KBranchZeroStateEvents events);

    /** Opt-out of tracking */
    public static void optOutOfTracking() {
        // Static tracking switches act on BranchSearch2 directly, so they need no instance.
        BranchSearch2.optOutOfTracking();
    }

    /** Opt-in to tracking */
    public static void optInToTracking() {
        BranchSearch2.optInToTracking();
    }
}
