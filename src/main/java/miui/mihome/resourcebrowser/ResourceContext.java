/*
 * Holds every setting as a plain field with a getter and setter, with no checks and no
 * normalizing. The only values it derives are the preview and thumbnail folders under the image
 * cache folder. Other values travel in the untyped extra-meta map. Being Serializable, every value
 * it holds must itself be serializable for the context to be written out.
 */
package miui.mihome.resourcebrowser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import miui.resourcebrowser.controller.online.RequestUrl;

/**
 * Settings of one resource browser session: what kind of resource it shows, the folders its
 * files, metadata and caches live in, which activities open its screens and free extra values.
 * It travels between the browser's activities as an intent extra.
 */
public class ResourceContext implements Serializable {
    /**
     * Fixed, because Java serialization compares it when reading a context back and rejects a
     * mismatch.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Folder paths are stored exactly as given; nothing here adds a trailing separator.
     */
    private String mAsyncImportFolder;
    private String mBaseDataCacheFolder;
    /**
     * Base of getPreviewCacheFolder and getThumbnailCacheFolder, which append to it directly, so
     * it must end in a separator.
     */
    private String mBaseImageCacheFolder;
    /**
     * Starts empty rather than null, so callers can iterate it until a setter replaces it.
     */
    private List<String> mBuildInImagePrefixes = new ArrayList<>();
    private String mBuildInImageFolder;
    private String mDetailActivityClass;
    private String mDetailActivityPackage;
    private String mDownloadFolder;
    private String mIndexFolder;
    /**
     * The only field with a default other than Java's own; all other numbers start at 0.
     */
    private int mPageItemCount = 30;
    private int mPreviewImageWidth;
    private int mRecommendImageWidth;
    private String mResourceCode;
    private int mResourceFormat;
    private String mResourceTitle;
    private String mResourceExtension;
    private String mResourceStamp;
    private String mTrackId;
    /**
     * Every flag starts false until set.
     */
    private boolean mCategorySupported;
    private boolean mPicker;
    private boolean mRecommendSupported;
    private boolean mSelfDescribing;
    private boolean mVersionSupported;
    private boolean mPlatformSupported;
    private String mContentFolder;
    private String mMetaFolder;
    private String mRightsFolder;
    private int mCurrentPlatform;
    private String mCurrentUsingPath;
    private int mDisplayType;
    /**
     * Written with the context when set, so serializing works only if its class is serializable.
     */
    private RequestUrl mListUrl;
    /**
     * Each screen is named by a class and package pair; the two halves are set separately and
     * nothing checks that they match.
     */
    private String mRecommendActivityClass;
    private String mRecommendActivityPackage;
    private String mSearchActivityClass;
    private String mSearchActivityPackage;
    private String mTabActivityClass;
    private String mTabActivityPackage;
    /**
     * Starts empty; like the prefix list, the getter hands out this list itself.
     */
    private List<String> mSourceFolders = new ArrayList<>();
    /**
     * Declared as HashMap, a serializable type; its values must be serializable too for the
     * context to serialize.
     */
    private HashMap<String, Object> mExtraMeta = new HashMap<>();

    public String getAsyncImportFolder() {
        return mAsyncImportFolder;
    }

    public void setAsyncImportFolder(String asyncImportFolder) {
        mAsyncImportFolder = asyncImportFolder;
    }

    public String getBaseDataCacheFolder() {
        return mBaseDataCacheFolder;
    }

    public void setBaseDataCacheFolder(String baseDataCacheFolder) {
        mBaseDataCacheFolder = baseDataCacheFolder;
    }

    public String getBaseImageCacheFolder() {
        return mBaseImageCacheFolder;
    }

    public void setBaseImageCacheFolder(String baseImageCacheFolder) {
        mBaseImageCacheFolder = baseImageCacheFolder;
    }

    /**
     * Returns the stored list itself, so adding to it changes this context.
     */
    public List<String> getBuildInImagePrefixes() {
        return mBuildInImagePrefixes;
    }

    /**
     * Stores the reference; a null makes the getter return null from then on.
     */
    public void setBuildInImagePrefixes(List<String> buildInImagePrefixes) {
        mBuildInImagePrefixes = buildInImagePrefixes;
    }

    public String getBuildInImageFolder() {
        return mBuildInImageFolder;
    }

    public void setBuildInImageFolder(String buildInImageFolder) {
        mBuildInImageFolder = buildInImageFolder;
    }

    public String getDetailActivityClass() {
        return mDetailActivityClass;
    }

    public void setDetailActivityClass(String detailActivityClass) {
        mDetailActivityClass = detailActivityClass;
    }

    public String getDetailActivityPackage() {
        return mDetailActivityPackage;
    }

    public void setDetailActivityPackage(String detailActivityPackage) {
        mDetailActivityPackage = detailActivityPackage;
    }

    public String getDownloadFolder() {
        return mDownloadFolder;
    }

    public void setDownloadFolder(String downloadFolder) {
        mDownloadFolder = downloadFolder;
    }

    public String getIndexFolder() {
        return mIndexFolder;
    }

    public void setIndexFolder(String indexFolder) {
        mIndexFolder = indexFolder;
    }

    public int getPageItemCount() {
        return mPageItemCount;
    }

    /**
     * No range check: zero or a negative count is stored as is.
     */
    public void setPageItemCount(int pageItemCount) {
        mPageItemCount = pageItemCount;
    }

    public int getPreviewImageWidth() {
        return mPreviewImageWidth;
    }

    public void setPreviewImageWidth(int previewImageWidth) {
        mPreviewImageWidth = previewImageWidth;
    }

    public int getRecommendImageWidth() {
        return mRecommendImageWidth;
    }

    public void setRecommendImageWidth(int recommendImageWidth) {
        mRecommendImageWidth = recommendImageWidth;
    }

    public String getResourceCode() {
        return mResourceCode;
    }

    public void setResourceCode(String resourceCode) {
        mResourceCode = resourceCode;
    }

    public int getResourceFormat() {
        return mResourceFormat;
    }

    public void setResourceFormat(int resourceFormat) {
        mResourceFormat = resourceFormat;
    }

    public String getResourceTitle() {
        return mResourceTitle;
    }

    public void setResourceTitle(String resourceTitle) {
        mResourceTitle = resourceTitle;
    }

    public String getResourceExtension() {
        return mResourceExtension;
    }

    public void setResourceExtension(String resourceExtension) {
        mResourceExtension = resourceExtension;
    }

    public String getResourceStamp() {
        return mResourceStamp;
    }

    public void setResourceStamp(String resourceStamp) {
        mResourceStamp = resourceStamp;
    }

    public String getTrackId() {
        return mTrackId;
    }

    public void setTrackId(String trackId) {
        mTrackId = trackId;
    }

    public boolean isCategorySupported() {
        return mCategorySupported;
    }

    public void setCategorySupported(boolean categorySupported) {
        mCategorySupported = categorySupported;
    }

    public boolean isPicker() {
        return mPicker;
    }

    public void setPicker(boolean picker) {
        mPicker = picker;
    }

    public boolean isRecommendSupported() {
        return mRecommendSupported;
    }

    public void setRecommendSupported(boolean recommendSupported) {
        mRecommendSupported = recommendSupported;
    }

    public boolean isSelfDescribing() {
        return mSelfDescribing;
    }

    public void setSelfDescribing(boolean selfDescribing) {
        mSelfDescribing = selfDescribing;
    }

    public boolean isVersionSupported() {
        return mVersionSupported;
    }

    public void setVersionSupported(boolean versionSupported) {
        mVersionSupported = versionSupported;
    }

    public boolean isPlatformSupported() {
        return mPlatformSupported;
    }

    public void setPlatformSupported(boolean platformSupported) {
        mPlatformSupported = platformSupported;
    }

    public String getContentFolder() {
        return mContentFolder;
    }

    public void setContentFolder(String contentFolder) {
        mContentFolder = contentFolder;
    }

    public String getMetaFolder() {
        return mMetaFolder;
    }

    public void setMetaFolder(String metaFolder) {
        mMetaFolder = metaFolder;
    }

    public String getRightsFolder() {
        return mRightsFolder;
    }

    public void setRightsFolder(String rightsFolder) {
        mRightsFolder = rightsFolder;
    }

    public int getCurrentPlatform() {
        return mCurrentPlatform;
    }

    public void setCurrentPlatform(int currentPlatform) {
        mCurrentPlatform = currentPlatform;
    }

    public String getCurrentUsingPath() {
        return mCurrentUsingPath;
    }

    public void setCurrentUsingPath(String currentUsingPath) {
        mCurrentUsingPath = currentUsingPath;
    }

    public int getDisplayType() {
        return mDisplayType;
    }

    public void setDisplayType(int displayType) {
        mDisplayType = displayType;
    }

    public RequestUrl getListUrl() {
        return mListUrl;
    }

    public void setListUrl(RequestUrl listUrl) {
        mListUrl = listUrl;
    }

    public String getRecommendActivityClass() {
        return mRecommendActivityClass;
    }

    public void setRecommendActivityClass(String recommendActivityClass) {
        mRecommendActivityClass = recommendActivityClass;
    }

    public String getRecommendActivityPackage() {
        return mRecommendActivityPackage;
    }

    public void setRecommendActivityPackage(String recommendActivityPackage) {
        mRecommendActivityPackage = recommendActivityPackage;
    }

    public String getSearchActivityClass() {
        return mSearchActivityClass;
    }

    public void setSearchActivityClass(String searchActivityClass) {
        mSearchActivityClass = searchActivityClass;
    }

    public String getSearchActivityPackage() {
        return mSearchActivityPackage;
    }

    public void setSearchActivityPackage(String searchActivityPackage) {
        mSearchActivityPackage = searchActivityPackage;
    }

    public String getTabActivityClass() {
        return mTabActivityClass;
    }

    public void setTabActivityClass(String tabActivityClass) {
        mTabActivityClass = tabActivityClass;
    }

    public String getTabActivityPackage() {
        return mTabActivityPackage;
    }

    public void setTabActivityPackage(String tabActivityPackage) {
        mTabActivityPackage = tabActivityPackage;
    }

    public List<String> getSourceFolders() {
        return mSourceFolders;
    }

    public void setSourceFolders(List<String> sourceFolders) {
        // Stores the reference; later changes to the caller's list show up here.
        mSourceFolders = sourceFolders;
    }

    /** Cached preview images go under the image cache folder. */
    public String getPreviewCacheFolder() {
        // Plain concatenation: a base of "/a/cache/" gives "/a/cache/preview/", while "/a/cache"
        // would give "/a/cachepreview/". With no base set, the result is null.
        return mBaseImageCacheFolder == null ? null : mBaseImageCacheFolder + "preview/";
    }

    /** Thumbnails go under the image cache folder. */
    public String getThumbnailCacheFolder() {
        // Same rule as the preview folder: "/a/cache/" gives "/a/cache/thumbnail/".
        return mBaseImageCacheFolder == null ? null : mBaseImageCacheFolder + "thumbnail/";
    }

    public Object getExtraMeta(String key) {
        // Null both for a missing key and for a key stored with null.
        return mExtraMeta.get(key);
    }

    /** The value stored under the key, or the default when there is none. */
    public Object getExtraMeta(String key, Object defaultValue) {
        Object value = mExtraMeta.get(key);
        // A key stored with null also yields the default, while a stored Boolean.FALSE is returned
        // as is, because only null is replaced.
        return value == null ? defaultValue : value;
    }

    public void putExtraMeta(String key, Object value) {
        // Replaces any earlier value under the key; HashMap also accepts a null key.
        mExtraMeta.put(key, value);
    }
}
