package io.branch.search;

/** Stand-in for the search SDK's image request (not served): a url and the kind of result it is for. */
public class ImageRequest {
    private final String mUrl;
    private final SearchType mResultType;

    public ImageRequest(String url, SearchType resultType) {
        mUrl = url;
        mResultType = resultType;
    }

    public String getUrl() {
        return mUrl;
    }

    public SearchType getResultType() {
        return mResultType;
    }
}
