package io.branch.search;

/** Stand-in for the search SDK's request that is answered without a server round trip (not served). */
public class VirtualRequest {
    private final String mId;

    public VirtualRequest(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
