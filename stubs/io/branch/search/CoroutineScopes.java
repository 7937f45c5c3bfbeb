package io.branch.search;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/** Stand-in for the search SDK's coroutine scopes (not served): a supervised scope on the IO dispatcher. */
public final class CoroutineScopes {
    public static final CoroutineDispatcher dispatcher = Dispatchers.getIO();
    public static final CoroutineScope scope = defaultScope();

    private CoroutineScopes() {
    }

    /** A new scope whose failing children do not cancel each other. */
    public static CoroutineScope defaultScope() {
        return CoroutineScopeKt.CoroutineScope(dispatcher.plus(SupervisorKt.SupervisorJob(null)));
    }
}
