package io.branch.search

/**
 * Two error families share this type: local search outcomes such as OptedOut and EmptyQuery, and
 * errors mapped from BranchSearchError codes with user-facing messages.
 */
sealed class BranchError(open val message: String) {

    /**
     * Search request was not executed because data collection is opted out
     */
    object OptedOut : BranchError("OptedOut")

    /**
     * Search request was canceled.
     */
    object WasCancelled : BranchError("WasCancelled")

    /**
     * Search request failed for an unknown reason.
     */
    object Unknown : BranchError("Unknown")

    /**
     * Search request was not executed because there was an empty query
     */
    object EmptyQuery : BranchError("EmptyQuery")

    /**
     * Carries the internal message of the local error it was converted from rather than a fixed
     * text.
     */
    class DBNotReady(override val message: String) : BranchError(message)

    class CorruptDB(override val message: String) : BranchError(message)

    object UnknownError: BranchError("An unknown error occurred.")

    object BadRequest: BranchError("Bad request.")

    object Unauthorized: BranchError("Unauthorized request.")

    object NoRegionalSupport: BranchError("No regional support.")

    /**
     * Shares its message text with NoNetworkConnectivity, so compare objects, not strings.
     */
    object PoorNetworkConnectivity: BranchError(
        "Poor network connectivity. Please try again later. Please make sure app has internet access permission"
    )

    object NoNetworkConnectivity: BranchError(
        "Poor network connectivity. Please try again later. Please make sure app has internet access permission"
    )

    object InternalServerError: BranchError(
        "Unable to process your request now. An internal error happened. Please try later."
    )

    object RequestTimedOut: BranchError(
        "Request to Branch server timed out. Please check your connection or try again later."
    )

    /**
     * The request was cancelled due to a new search query that was newer than this one.
     */
    object RequestCanceled: BranchError(
        "Request was canceled due to new requests being scheduled before it could be completed."
    )

    /**
     *  The search service is disabled.
     */
    object ServiceDisabled: BranchError("The search service is disabled.")

    /**
     * We were unable to open the destination application or a fallback URL.
     */
    object UnableToOpenApp: BranchError("Unable to open the destination application or its fallback url.")

    /**
     * We were unable to open the web address of the app you requested.
     */
    object UnableToOpenWebUrl: BranchError("Unable to open the web url associated with the app.")

    /**
     * We were unable to open the Google Play Store for the app you requested.
     */
    object UnableToOpenPlayStore: BranchError("Unable to open the Google Play Store for the app.")

    /**
     * An error happened while attempting to open a link or app, but we weren't able to categorize it
     */
    object UnknownRoutingError: BranchError("An unknown error happened. Unable to open the app.")

    companion object {
        /**
         * Converts a [BranchLocalError] to [BranchError].
         *
         * @param localError the [BranchLocalError] to convert.
         *
         * @return [BranchError].
         */
        internal fun fromLocalError(localError: BranchLocalError) = when (localError) {
            is BranchLocalError.OptedOut -> OptedOut
            is BranchLocalError.WasCancelled -> WasCancelled
            is BranchLocalError.Unknown -> Unknown
            is BranchLocalError.EmptyQuery -> EmptyQuery
            is BranchLocalError.DBNotReady -> {
                DBNotReady(localError.internalMessage)
            }
            is BranchLocalError.CorruptDB -> {
                CorruptDB(localError.internalMessage)
            }
            else -> Unknown
        }

        // Maps server and routing error codes to fixed error objects; unmapped codes become
        // Unknown, not UnknownError, which is reserved for UNKNOWN_ERR.
        fun fromSearchError(localError: BranchSearchError): BranchError {
           return when(localError.errorCode) {
               BranchSearchError.ERR_CODE.UNKNOWN_ERR -> UnknownError
               BranchSearchError.ERR_CODE.BAD_REQUEST_ERR -> BadRequest
               BranchSearchError.ERR_CODE.UNAUTHORIZED_ERR -> Unauthorized
               BranchSearchError.ERR_CODE.NOT_SUPPORTED_ERROR -> NoRegionalSupport
               // A missing internet permission is reported as PoorNetworkConnectivity, which has
               // the same message as NoNetworkConnectivity; the two differ only by object type, so
               // callers must compare types, not messages.
               BranchSearchError.ERR_CODE.NO_INTERNET_PERMISSION_ERR -> PoorNetworkConnectivity
               BranchSearchError.ERR_CODE.BRANCH_NO_CONNECTIVITY_ERR -> NoNetworkConnectivity
               BranchSearchError.ERR_CODE.INTERNAL_SERVER_ERR -> InternalServerError
               BranchSearchError.ERR_CODE.REQUEST_TIMED_OUT_ERR -> RequestTimedOut
               BranchSearchError.ERR_CODE.REQUEST_CANCELED -> RequestCanceled
               BranchSearchError.ERR_CODE.SERVICE_DISABLED_ERR -> ServiceDisabled
               BranchSearchError.ERR_CODE.ROUTING_ERR_UNABLE_TO_OPEN_APP-> UnableToOpenApp
               BranchSearchError.ERR_CODE.ROUTING_ERR_UNABLE_TO_OPEN_WEB_URL -> UnableToOpenWebUrl
               BranchSearchError.ERR_CODE.ROUTING_ERR_UNABLE_TO_OPEN_PS -> UnableToOpenPlayStore
               BranchSearchError.ERR_CODE.ROUTING_ERR_UNABLE_TO_COMPLETE_ACTION-> UnknownRoutingError
               else -> Unknown
           }
        }
    }
}
