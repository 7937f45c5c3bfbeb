package io.branch.search;

/** Stand-in for the search SDK's remote search error (not served): a code and its message. */
public class BranchSearchError {
    /** Error kinds of remote requests and of link routing. */
    public enum ERR_CODE {
        UNKNOWN_ERR,
        BAD_REQUEST_ERR,
        UNAUTHORIZED_ERR,
        NOT_SUPPORTED_ERROR,
        NO_INTERNET_PERMISSION_ERR,
        BRANCH_NO_CONNECTIVITY_ERR,
        INTERNAL_SERVER_ERR,
        REQUEST_TIMED_OUT_ERR,
        REQUEST_CANCELED,
        SERVICE_DISABLED_ERR,
        ROUTING_ERR_UNABLE_TO_OPEN_APP,
        ROUTING_ERR_UNABLE_TO_OPEN_WEB_URL,
        ROUTING_ERR_UNABLE_TO_OPEN_PS,
        ROUTING_ERR_UNABLE_TO_COMPLETE_ACTION
    }

    private final ERR_CODE mErrorCode;
    private final String mErrorMsg;

    public BranchSearchError(ERR_CODE errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    /** The error of every remote call here: no search server can be reached. */
    static BranchSearchError noConnectivity() {
        return new BranchSearchError(ERR_CODE.BRANCH_NO_CONNECTIVITY_ERR, "No search server is reachable.");
    }

    public ERR_CODE getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
