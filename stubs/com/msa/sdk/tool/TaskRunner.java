package com.msa.sdk.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the ad SDK's task runner (not served): a cached thread pool. */
public final class TaskRunner {
    public static final ExecutorService CACHED_EXECUTOR = Executors.newCachedThreadPool();

    private TaskRunner() {
    }
}
