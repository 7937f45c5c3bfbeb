package io.branch.search;

/** Stand-in for the search SDK's record of a sent request (not served). */
public class RequestRecord {
    public final String id;
    public final long timestamp;
    public final String source;
    public final String query;
    public final String normalizedQuery;

    public RequestRecord(String id, long timestamp, String source, String query, String normalizedQuery) {
        this.id = id;
        this.timestamp = timestamp;
        this.source = source;
        this.query = query;
        this.normalizedQuery = normalizedQuery;
    }
}
