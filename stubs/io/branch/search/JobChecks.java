package io.branch.search;

import android.app.job.JobParameters;

/** Stand-in for the search SDK's job guard (not served): skips jobs started without parameters. */
public final class JobChecks {
    private JobChecks() {
    }

    public static boolean shouldSkip(JobParameters params) {
        return params == null;
    }
}
