/*
 * Holds one browser item as plain fields and lets two copies of it be matched and combined.
 * isEqual decides whether two copies are the same item, mergeLocalProperties and
 * mergeOnlineProperties pull one side's fields into this object, clearLocalProperties strips the
 * device side, and updateFrom takes everything but the status. The merge and copy methods install
 * new lists and maps, so later adds on either object do not reach the other, though the PathEntry
 * and RelatedResource elements stay shared. The list and map getters return the live collections,
 * so callers that add to them change this resource.
 */
package miui.mihome.resourcebrowser.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One item of the resource browser (theme, wallpaper, ringtone...): its local and online ids,
 * descriptive fields, preview and thumbnail paths and the related resources it is made of or
 * belongs to. Local properties come from the files on the device, online ones from the store.
 */
public class Resource implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mLocalId;
    private String mOnlineId;
    private String mHash;
    private String mDownloadPath;
    private String mOnlinePath;
    private String mTitle;
    private String mAuthor;
    private String mDesigner;
    private String mVersion;
    private String mDescription;
    private String mProductId;
    private int mProductPrice;
    private boolean mProductBought;
    private int mPlatform;
    private long mSize;
    private long mUpdatedTime;
    private int mDownloadCount;
    /**
     * Extra string pairs beyond the named fields; setExtraMeta and updateFrom install a copy of
     * the given map, and a null map becomes an empty one.
     */
    private Map<String, String> mExtraMeta = new HashMap<>();
    private List<PathEntry> mPreviews = new ArrayList<>();
    private List<PathEntry> mThumbnails = new ArrayList<>();
    /**
     * Image paths of the local copy, kept apart from the store's PathEntry previews: the local
     * merge and clear touch these lists, and the online merge touches only the PathEntry ones.
     */
    private List<String> mBuildInPreviews = new ArrayList<>();
    private List<String> mBuildInThumbnails = new ArrayList<>();
    /**
     * This list and mParentResources count as local-only: clearLocalProperties empties both and
     * mergeLocalProperties copies both.
     */
    private List<RelatedResource> mSubResources = new ArrayList<>();
    private List<RelatedResource> mParentResources = new ArrayList<>();
    /**
     * Made once with the object and never replaced, not even by updateFrom or a merge, so a
     * ResourceStatusHolder or any caller keeping the returned status keeps seeing this resource's
     * flags.
     */
    private ResourceStatus mStatus = new ResourceStatus();

    public String getLocalId() {
        return mLocalId;
    }

    public void setLocalId(String localId) {
        mLocalId = localId;
    }

    public String getOnlineId() {
        return mOnlineId;
    }

    public void setOnlineId(String onlineId) {
        mOnlineId = onlineId;
    }

    public String getHash() {
        return mHash;
    }

    public void setHash(String hash) {
        mHash = hash;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        mDownloadPath = downloadPath;
    }

    /** Where the store serves the resource's file. */
    public String getOnlinePath() {
        return mOnlinePath;
    }

    public void setOnlinePath(String onlinePath) {
        mOnlinePath = onlinePath;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getDesigner() {
        return mDesigner;
    }

    public void setDesigner(String designer) {
        mDesigner = designer;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public int getProductPrice() {
        return mProductPrice;
    }

    public void setProductPrice(int productPrice) {
        mProductPrice = productPrice;
    }

    public boolean isProductBought() {
        return mProductBought;
    }

    public void setProductBought(boolean bought) {
        mProductBought = bought;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public void setPlatform(int platform) {
        mPlatform = platform;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getUpdatedTime() {
        return mUpdatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        mUpdatedTime = updatedTime;
    }

    public int getDownloadCount() {
        return mDownloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        mDownloadCount = downloadCount;
    }

    /**
     * The live map, not a copy: entries put through it change this resource.
     */
    public Map<String, String> getExtraMeta() {
        return mExtraMeta;
    }

    /**
     * Gives null both when the key is absent and when it maps to null.
     */
    public String getExtraMeta(String key) {
        return mExtraMeta.get(key);
    }

    public void putExtraMeta(String key, String value) {
        mExtraMeta.put(key, value);
    }

    public void setExtraMeta(Map<String, String> extraMeta) {
        mExtraMeta = extraMeta == null ? new HashMap<>() : new HashMap<>(extraMeta);
    }

    /**
     * Live list; addPreview appends to the same one, and a later merge or updateFrom swaps in a
     * new list that earlier callers no longer see.
     */
    public List<PathEntry> getPreviews() {
        return mPreviews;
    }

    public void addPreview(PathEntry entry) {
        mPreviews.add(entry);
    }

    public List<PathEntry> getThumbnails() {
        return mThumbnails;
    }

    public void addThumbnail(PathEntry entry) {
        mThumbnails.add(entry);
    }

    public List<String> getBuildInPreviews() {
        return mBuildInPreviews;
    }

    public void addBuildInPreview(String path) {
        mBuildInPreviews.add(path);
    }

    public void clearBuildInPreviews() {
        mBuildInPreviews.clear();
    }

    public List<String> getBuildInThumbnails() {
        return mBuildInThumbnails;
    }

    public void addBuildInThumbnail(String path) {
        mBuildInThumbnails.add(path);
    }

    public void clearBuildInThumbnails() {
        mBuildInThumbnails.clear();
    }

    public List<RelatedResource> getSubResources() {
        return mSubResources;
    }

    public void addSubResources(RelatedResource related) {
        mSubResources.add(related);
    }

    public List<RelatedResource> getParentResources() {
        return mParentResources;
    }

    /**
     * Appends without checking for duplicates, so the same parent can appear twice.
     */
    public void addParentResources(RelatedResource related) {
        mParentResources.add(related);
    }

    /** Whether the resource is on the device, in the store, and older than the store's copy. */
    public ResourceStatus getStatus() {
        return mStatus;
    }

    /**
     * Same item when the online ids match, or, with no online id, when the local ids match.
     */
    public boolean isEqual(Resource other) {
        if (other == null) {
            return false;
        }
        // Once either side has an online id, only online ids decide: a copy with online id "42"
        // and one with none never match, even when their local ids are equal.
        if (mOnlineId != null || other.mOnlineId != null) {
            return mOnlineId != null && mOnlineId.equals(other.mOnlineId);
        }
        // Neither has an online id here; two resources that both lack a local id are not equal.
        return mLocalId != null && mLocalId.equals(other.mLocalId);
    }

    /** Drops what only the local copy knows: local id, file, hash and built-in images. */
    public void clearLocalProperties() {
        mLocalId = null;
        mDownloadPath = null;
        mHash = null;
        // Extra meta, title and the other descriptive and store fields stay as they are.
        mBuildInPreviews.clear();
        mBuildInThumbnails.clear();
        mSubResources.clear();
        mParentResources.clear();
    }

    /** Takes the local-only fields of the other copy of the same item. */
    public void mergeLocalProperties(Resource local) {
        if (local == null) {
            return;
        }
        // Exactly these seven local-only fields are taken; title, version, size, extra meta and
        // the store fields keep this object's values.
        mLocalId = local.mLocalId;
        mDownloadPath = local.mDownloadPath;
        mHash = local.mHash;
        // New lists, so adding to this resource's lists later leaves the local copy's unchanged.
        mBuildInPreviews = new ArrayList<>(local.mBuildInPreviews);
        mBuildInThumbnails = new ArrayList<>(local.mBuildInThumbnails);
        mSubResources = new ArrayList<>(local.mSubResources);
        mParentResources = new ArrayList<>(local.mParentResources);
    }

    /** Takes the store's fields of the other copy of the same item. */
    public void mergeOnlineProperties(Resource online) {
        if (online == null) {
            return;
        }
        // Nine store-side fields are taken; title, description, version, size and platform keep
        // this object's values, as do the built-in images and related links.
        mOnlineId = online.mOnlineId;
        mOnlinePath = online.mOnlinePath;
        mProductId = online.mProductId;
        mProductPrice = online.mProductPrice;
        mProductBought = online.mProductBought;
        mDownloadCount = online.mDownloadCount;
        mUpdatedTime = online.mUpdatedTime;
        mPreviews = new ArrayList<>(online.mPreviews);
        mThumbnails = new ArrayList<>(online.mThumbnails);
    }

    /** Copies every field of the other resource into this one. */
    public void updateFrom(Resource other) {
        if (other == null) {
            return;
        }
        // Everything except mStatus is taken, so this object keeps its own local, online and old
        // flags.
        mLocalId = other.mLocalId;
        mOnlineId = other.mOnlineId;
        mHash = other.mHash;
        mDownloadPath = other.mDownloadPath;
        mOnlinePath = other.mOnlinePath;
        mTitle = other.mTitle;
        mAuthor = other.mAuthor;
        mDesigner = other.mDesigner;
        mVersion = other.mVersion;
        mDescription = other.mDescription;
        mProductId = other.mProductId;
        mProductPrice = other.mProductPrice;
        mProductBought = other.mProductBought;
        mPlatform = other.mPlatform;
        mSize = other.mSize;
        mUpdatedTime = other.mUpdatedTime;
        mDownloadCount = other.mDownloadCount;
        // New map and lists: later changes to the other resource's collections do not show up
        // here.
        mExtraMeta = new HashMap<>(other.mExtraMeta);
        mPreviews = new ArrayList<>(other.mPreviews);
        mThumbnails = new ArrayList<>(other.mThumbnails);
        mBuildInPreviews = new ArrayList<>(other.mBuildInPreviews);
        mBuildInThumbnails = new ArrayList<>(other.mBuildInThumbnails);
        mSubResources = new ArrayList<>(other.mSubResources);
        mParentResources = new ArrayList<>(other.mParentResources);
    }
}
