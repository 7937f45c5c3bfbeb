package io.branch.search;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the search SDK's link result base (not served): the link fields read from its JSON. */
public abstract class BranchBaseLinkResult implements Parcelable {
    protected final JSONObject json;
    protected final String type;
    protected final String requestId;
    protected final int resultId;
    protected final String appName;
    protected final String destination_store_id;
    protected final SearchType resultType;
    protected final UserHandle userHandle;
    protected final String impressionUrl;
    protected final String entity_id;
    protected final String name;
    protected final String description;
    protected final String imageUrl;
    protected final String ranking_hint;
    protected final String clickTrackingUrl;
    protected final String containerType;
    protected final String contentType;
    private BranchBaseAppResult<?> mParent;

    public BranchBaseLinkResult(JSONObject json, String type, String requestId, int resultId, String appName,
            String destinationStoreId, SearchType resultType, UserHandle userHandle, String impressionUrl) {
        this.json = json;
        this.type = type;
        this.requestId = requestId;
        this.resultId = resultId;
        this.appName = appName;
        this.destination_store_id = destinationStoreId;
        this.resultType = resultType;
        this.userHandle = userHandle;
        this.impressionUrl = impressionUrl;
        entity_id = Util.optStringOrEmpty(json, "entity_id");
        name = Util.optStringOrEmpty(json, "name");
        description = Util.optStringOrEmpty(json, "description");
        imageUrl = Util.optStringOrEmpty(json, "image_url");
        ranking_hint = Util.optStringOrEmpty(json, "ranking_hint");
        clickTrackingUrl = Util.optStringOrEmpty(json, "click_tracking_link");
        containerType = Util.optStringOrEmpty(json, "container_type");
        contentType = Util.optStringOrEmpty(json, "entity_type");
    }

    /** Reads what {@link #writeToParcel} wrote. */
    protected BranchBaseLinkResult(Parcel in) throws JSONException {
        this(new JSONObject(ParcelUtils.readString(in)), ParcelUtils.readString(in), ParcelUtils.readString(in),
                in.readInt(), ParcelUtils.readString(in), ParcelUtils.readString(in),
                SearchType.valueOf(ParcelUtils.readString(in)), UserHandle.readFromParcel(in),
                ParcelUtils.readString(in));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
        dest.writeString(type);
        dest.writeString(requestId);
        dest.writeInt(resultId);
        dest.writeString(appName);
        dest.writeString(destination_store_id);
        dest.writeString(resultType.name());
        UserHandle.writeToParcel(userHandle, dest);
        dest.writeString(impressionUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getDestinationPackageName() {
        return destination_store_id;
    }

    public SearchType getResultType() {
        return resultType;
    }

    public UserHandle getUserHandle() {
        return userHandle;
    }

    /** The app result that holds this link; null for a link that came alone. */
    public BranchBaseAppResult<?> getParent() {
        return mParent;
    }

    void setParent(BranchBaseAppResult<?> parent) {
        mParent = parent;
    }

    public String getAppIconUrl() {
        return mParent == null ? "" : mParent.getAppIconUrl();
    }

    /** Opens the destination app for the link's user; false when it can't be started. */
    public boolean open(Context context) {
        return Util.openApp(context, destination_store_id, userHandle);
    }
}
