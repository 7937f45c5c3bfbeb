package io.branch.search.internal.services

import android.app.job.JobParameters
import android.app.job.JobService
import io.branch.search.BranchLocalError
import io.branch.search.BranchSearch2
import io.branch.search.CoroutineScopes
import io.branch.search.ErrorLogger
import io.branch.search.QueryRunner
import kotlinx.coroutines.launch

/** Scheduled job to handle query runs. */
class ScheduledQueryService : JobService() {

    @Suppress("unused")
    private val tag = "ScheduledQueryService"

    override fun onStartJob(params: JobParameters): Boolean {
        // without an instance, finish and ask for a reschedule
        val branchSearch = BranchSearch2.getInstance() ?: run {
            // Returning true after jobFinished keeps the contract that a true result is paired
            // with exactly one jobFinished call.
            jobFinished(params, true)
            return true
        }

        // make sure we're not opted out
        if (branchSearch.config.isOptedOut()) {
            // False ends the job at once without rescheduling; jobFinished is not called on this
            // path.
            return false.also {
                branchSearch.log("ScheduledQueryService.onJobStart", BranchLocalError.OptedOut().internalMessage)
            }
        }

        // let this dispatch asynchronously, and conclude within the given scope
        CoroutineScopes.scope.launch(CoroutineScopes.dispatcher) {
            try {
                QueryRunner.run(branchSearch)
            } catch (e: Exception) {
                // log the failure
                ErrorLogger.log("ScheduledQueryService.onStartJob", e)
            }
            // after this point, the job is concluded, and we do not
            //  attempt to reschedule under any conditions.
            jobFinished(params, false)
        }
        // True means the work continues in the coroutine; jobFinished there always passes false,
        // so failures are logged but never retried.
        return true
    }

    /**
     * A system stop drops this run entirely, unlike PingService, which asks to be retried.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        // do not reschedule when the system stops the job
        return false
    }
}
