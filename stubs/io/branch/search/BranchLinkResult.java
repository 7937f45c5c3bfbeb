package io.branch.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the search SDK's remote link result (not served): a link of a remote app result. */
public class BranchLinkResult extends BranchBaseLinkResult {
    public static final Parcelable.Creator<BranchLinkResult> CREATOR = new Parcelable.Creator<BranchLinkResult>() {
        @Override
        public BranchLinkResult createFromParcel(Parcel in) {
            try {
                return new BranchLinkResult(in);
            } catch (JSONException e) {
                ErrorLogger.log("BranchLinkResult.createFromParcel", e);
                return null;
            }
        }

        @Override
        public BranchLinkResult[] newArray(int size) {
            return new BranchLinkResult[size];
        }
    };

    public BranchLinkResult(JSONObject json, String type, String requestId, int resultId, String appName,
            String packageName, String impressionUrl) {
        super(json, type, requestId, resultId, appName, packageName, SearchType.REMOTE_SEARCH,
                Process.myUserHandle(), impressionUrl);
    }

    private BranchLinkResult(Parcel in) throws JSONException {
        super(in);
    }
}
