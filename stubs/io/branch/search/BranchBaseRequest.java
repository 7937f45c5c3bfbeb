package io.branch.search;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/** Stand-in for the search SDK's request base (not served): an id, a creation time and the JSON body. */
public abstract class BranchBaseRequest<T extends BranchBaseRequest<T>> {
    private final String mId = UUID.randomUUID().toString();
    private final long mCreated = System.currentTimeMillis();

    public abstract RequestRecord buildEntry(String id, String source);

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("request_id", mId);
            json.put("timestamp", mCreated);
        } catch (JSONException e) {
            ErrorLogger.log("BranchBaseRequest.toJson", e);
        }
        return json;
    }
}
