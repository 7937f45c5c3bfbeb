package io.branch.search.internal.services

import android.app.job.JobParameters
import android.app.job.JobService
import io.branch.search.BranchSearch2
import io.branch.search.CoroutineScopes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Scheduled job to handle pinging. */
class PingService : JobService() {

    companion object {
        const val KEY_PING_PARAMS = "PING_PARAMS"
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        // without an instance, finish and ask for a reschedule
        val branchSearch = BranchSearch2.getInstance() ?: run { jobFinished(params, true); return true }

        // pull params from passed extras
        return params?.extras?.getString(KEY_PING_PARAMS)?.let { pingParams ->

            // run our async/repo ping extension
            CoroutineScopes.scope.launch(Dispatchers.IO) {

                // reschedule unless the ping succeeded
                val reschedule = try {
                    // A failed result and a thrown exception both lead to a reschedule; only a
                    // successful ping ends the job for good.
                    !branchSearch.pingRepository.ping(pingParams).isSuccess()
                } catch (e: Exception) {
                    true
                }

                // Runs on the IO thread after onStartJob has returned true, which is what tells
                // the system the work is still pending.
                jobFinished(params, reschedule)
            }
            // True keeps the job alive until jobFinished is called from the coroutine; a missing
            // ping string returns false instead, ending the job with no reschedule.
            true
        } ?: false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // ask for a reschedule
        return true
    }
}
