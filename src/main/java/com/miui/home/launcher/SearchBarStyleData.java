/*
 * Picks which search-bar style and click target the launcher shows from two JSON sources: a
 * provider string cached in preferences, and a cloud setting with a cached fallback copy. initData
 * clears the current state and refreshes browser and quick-search support. It then hands the newer
 * source to a jump step and a style step, and the experiment-id step runs last. Each source writes
 * its result back to system settings as a click target, a test code and an analytics code. The
 * public getters then build drawables and URIs from whatever mStyle and mTarget hold. The single
 * instance is created eagerly, and state lives in its fields, so readers see whatever the last
 * load left.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.miui.home.common.R;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.util.SearchBarStyleUtil;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.io.File;
import java.util.List;

/**
 * Process-wide holder for the chosen search-bar experiment; every reader reaches it through
 * getInstance.
 */
public class SearchBarStyleData {

    private static final String TAG = "SearchBarStyleData";

    private static SearchBarStyleData sInstance = new SearchBarStyleData();

    /**
     * False until initData(boolean) is first called, so the first initDataIfNeeded always loads
     * regardless of the persisted timestamp.
     */
    private boolean mHasInit = false;
    /**
     * Chosen style, or null when nothing matched, the user opted into the initiate setting, or a
     * jump rule forced a reset.
     */
    private SearchBarStyleBean mStyle;
    private SearchBarJumpBean mTarget;
    /**
     * Wall-clock millis of the last load start, seeded from preferences so the refresh interval
     * survives process restarts.
     */
    private long lastUpdateTime;
    /**
     * Analytics id built by handleExpInfo, for example "A-initiate.B"; reset to empty at each
     * load.
     */
    private String mExpId;
    private boolean mIsSupportBrowser = false;
    private boolean mIsSupportQuickSearchBox = false;

    private SearchBarStyleData() {
        // Only the timestamp is restored here; style and target stay null until a load runs.
        lastUpdateTime = PreferenceUtils.getInstance().getSearchBarDataUpdateTime();
    }

    public static SearchBarStyleData getInstance() {
        return sInstance;
    }

    /**
     * Returns true before the first load, and afterwards only when more than six hours have passed
     * since lastUpdateTime.
     */
    private boolean needUpdateData() {
        if (!mHasInit) {
            return true;
        }

        long from = System.currentTimeMillis() - lastUpdateTime;
        // 1000 * 60 * 60 * 6 = 21,600,000 ms; the comparison is strict, so exactly six hours does
        // not yet trigger a reload.
        return from > 1000 * 60 * 60 * 6;
    }

    /**
     * Called at the start of each load, before any parsing, so a failed or empty load still counts
     * as an update for the six-hour window.
     */
    public void updateDataTime() {
        lastUpdateTime = System.currentTimeMillis();
        PreferenceUtils.getInstance().setSearchBarDataUpdateTime(lastUpdateTime);
    }

    /**
     * Both flags must be true for either the provider or the cloud jump rule to set a target;
     * otherwise those steps reset the config.
     */
    private void refreshTargetSupport() {
        mIsSupportBrowser = SearchBarStyleUtil.isSupportBrowser(Application.getInstance());
        mIsSupportQuickSearchBox = SearchBarStyleUtil.isSupportQuickSearchBoxNew(Application.getInstance());
    }

    /**
     * Provider data applies only while now lies within [startTime, endTime], both bounds
     * inclusive; outside that window all three settings are cleared and style stays null.
     */
    private void initDataForProvider(SearchBarTestResponseBean2 processData) {
        long now = System.currentTimeMillis();
        if (now < processData.getStartTime() || now > processData.getEndTime()) {
            Log.d(TAG, "provider data not match time:" + now);
            resetConfig();
        } else {
            // A true return means the jump step already reset everything, so style and experiment
            // handling are skipped.
            if (!handleJumpDataFromProvider(processData)) {
                handleStyleDataFromProvider(processData);
                handleExpInfo();
            }
        }
    }

    /**
     * Takes the provider style as is, with no hash bucketing. The left icon becomes the engine
     * resource when engineChainChange is set and one exists. Otherwise the left and right icons
     * are mapped through formatSearchBarResource.
     */
    private void handleStyleDataFromProvider(SearchBarTestResponseBean2 processData) {
        SearchBarStyleBean style = processData.getStyle();
        if (style != null) {
            mStyle = style;
            String engineResource = MiuiSettingsUtils.getSearchBarEngineResource(Application.getInstance());
            if (mStyle.isEngineChainChange() && !TextUtils.isEmpty(engineResource)) {
                mStyle.setLeftIcon(engineResource);
            } else if (!TextUtils.isEmpty(mStyle.getLeftIcon())) {
                mStyle.setLeftIcon(formatSearchBarResource(mStyle.getLeftIcon()));
            }

            if (!TextUtils.isEmpty(mStyle.getRightIcon())) {
                mStyle.setRightIcon(formatSearchBarResource(mStyle.getRightIcon()));
            }

            Log.d(TAG, "In test data provider: " + mStyle.toString());
        }

        // Test code is the style's expId only when a style exists and showSetting is true; in
        // every other case it is written as an empty string.
        MiuiSettingsUtils.setSearchBarTestCode(Application.getInstance(), mStyle != null && mStyle.isShowSetting() ? mStyle.getExpId() : "");
    }

    /**
     * Returns true only when the jump URI is non-empty but browser and quick search are not both
     * supported; the config is then cleared. With support present, an unknown scheme sets no
     * target and clears the click target.
     */
    private boolean handleJumpDataFromProvider(SearchBarTestResponseBean2 processData) {
        SearchBarJumpBean jumpBean = processData.getJump();
        // A missing "jump" object is handled like an empty or missing jumpUri.
        if (jumpBean != null && !TextUtils.isEmpty(jumpBean.getJumpUri())) {
            if (mIsSupportQuickSearchBox && mIsSupportBrowser) {
                if (jumpBean.getJumpUri().startsWith("mibrowser://")) {
                    MiuiSettingsUtils.setSearchBarClickTarget(Application.getInstance(), "mibrowser");
                    mTarget = jumpBean;
                } else if (jumpBean.getJumpUri().startsWith("qsb://")) {
                    MiuiSettingsUtils.setSearchBarClickTarget(Application.getInstance(), "qsb");
                    mTarget = jumpBean;
                }
            } else {
                resetConfig();
                return true;
            }
        } else {
            MiuiSettingsUtils.setSearchBarClickTarget(Application.getInstance(), "");
        }

        // Covers an unrecognised URI scheme, where neither branch above assigned mTarget.
        if (mTarget == null) {
            MiuiSettingsUtils.setSearchBarClickTarget(Application.getInstance(), "");
        }
        return false;
    }

    /**
     * Returns whether a load happened; that load runs synchronously on the caller's thread.
     */
    public boolean initDataIfNeeded() {
        boolean needUpdate = needUpdateData();
        if (needUpdate) {
            initData(false);
        }
        return needUpdate;
    }

    /**
     * Fields are cleared first so that values from a previous load never leak into the new one.
     */
    private void initData() {
        mStyle = null;
        mTarget = null;
        mExpId = "";
        updateDataTime();
        refreshTargetSupport();

        SearchBarTestResponseBean2 providerData = getProviderData();
        SearchBarTestResponseBean cloudData = getCloudData();

        // Cloud data wins only when its updateTime is strictly greater; on a tie the provider data
        // is used.
        if (cloudData != null && providerData != null) {
            if (cloudData.getUpdateTime() > providerData.getUpdateTime()) {
                initDataForCloudData(cloudData);
            } else {
                initDataForProvider(providerData);
            }
        } else if (providerData != null) {
            initDataForProvider(providerData);
        } else if (cloudData != null) {
            initDataForCloudData(cloudData);
        } else {
            resetConfig();
            Log.d(TAG, "data both empty");
        }
    }

    /**
     * A new Gson per call; malformed JSON makes fromJson throw, which propagates to the caller.
     */
    private SearchBarTestResponseBean2 getProviderData() {
        Gson gson = new Gson();

        String s = PreferenceUtils.getInstance().getSearchBarData();
        Log.d(TAG, "check provider data: " + s);
        if (!TextUtils.isEmpty(s)) {
            SearchBarTestResponseBean2 processData = gson.fromJson(s, SearchBarTestResponseBean2.class);
            return processData;
        }
        return null;
    }

    /**
     * Prefers the live cloud setting and caches it in preferences whenever it is non-empty. When
     * the setting is empty, the last cached copy is used instead, so the previous experiment keeps
     * applying.
     */
    private SearchBarTestResponseBean getCloudData() {
        Gson gson = new Gson();

        String jsonout = MiuiSettingsUtils.getCloudDataString(Application.getInstance().getContentResolver(),
                "home_search", "testData", "");
        Log.d(TAG, "check cloud data: " + jsonout);
        Log.d(TAG, "device hash is " + SearchBarStyleUtil.getClientIdHash(Application.getInstance()));

        if (TextUtils.isEmpty(jsonout)) {
            jsonout = PreferenceUtils.getInstance().getSearchBarDataFromCloud();
        } else {
            PreferenceUtils.getInstance().setSearchBarDataFromCloud(jsonout);
        }

        if (!TextUtils.isEmpty(jsonout)) {
            SearchBarTestResponseBean cloudData = gson.fromJson(jsonout, SearchBarTestResponseBean.class);
            return cloudData;
        }
        return null;
    }

    /**
     * Walks jumpTestList in order and stops at the first entry whose hash bucket contains the
     * device hash. Returns true, after resetting config, when a bucket matches but browser and
     * quick search are not both supported.
     */
    private boolean handleJumpDataFromCloudData(SearchBarTestResponseBean cloudData, int hash) {
        List<SearchBarJumpBean> jumpList = cloudData.getJumpTestList();
        // A missing jumpTestList is treated as an empty list. Buckets are half-open
        // [start, end), and a start or end of 0 or less disables the entry. For example, start=1
        // and end=5001 covers hashes 1 through 5000.
        for (int i = 0; jumpList != null && i < jumpList.size(); i++) {
            SearchBarJumpBean jumpBean = jumpList.get(i);
            if (!TextUtils.isEmpty(jumpBean.getJumpUri()) && jumpBean.getTestHashStart() > 0 && jumpBean.getTestHashEnd() > 0) {
                if (hash >= jumpBean.getTestHashStart() && hash < jumpBean.getTestHashEnd()) {

                    if (mIsSupportBrowser && mIsSupportQuickSearchBox) {
                        if (jumpBean.getJumpUri().startsWith("mibrowser://")) {
                            MiuiSettingsUtils.setSearchBarClickTarget(Application.getInstance(), "mibrowser");
                            mTarget = jumpBean;
                        } else if (jumpBean.getJumpUri().startsWith("qsb://")) {
                            MiuiSettingsUtils.setSearchBarClickTarget(Application.getInstance(), "qsb");
                            mTarget = jumpBean;
                        }
                        // The break is reached even when the scheme is unrecognised, so later
                        // entries are never tried once a bucket matches.
                        break;
                    } else {
                        resetConfig();
                        return true;
                    }
                }
            }
        }

        if (mTarget == null) {
            MiuiSettingsUtils.setSearchBarClickTarget(Application.getInstance(), "");
        }
        return false;
    }

    /**
     * Unlike the jump list there is no break, so when buckets overlap the last matching entry in
     * uiTestList wins. Icons are not passed through formatSearchBarResource here; only the engine
     * override is applied.
     */
    private void handleStyleDataFromCloudData(SearchBarTestResponseBean cloudData, int hash) {
        List<SearchBarStyleBean> uiList = cloudData.getUiTestList();
        for (int i = 0; i < uiList.size(); i++) {
            SearchBarStyleBean styleBean = uiList.get(i);
            if (styleBean.getTestHashStart() > 0 && styleBean.getTestHashEnd() > 0) {
                if (hash >= styleBean.getTestHashStart() && hash < styleBean.getTestHashEnd()) {
                    mStyle = styleBean;
                    String engineResource = MiuiSettingsUtils.getSearchBarEngineResource(Application.getInstance());
                    if (styleBean.isEngineChainChange() && !TextUtils.isEmpty(engineResource)) {
                        mStyle.setLeftIcon(engineResource);
                    }
                    Log.d(TAG, "In test data: " + mStyle.toString());
                }
            }
        }

        MiuiSettingsUtils.setSearchBarTestCode(Application.getInstance(), mStyle != null && mStyle.isShowSetting() ? mStyle.getExpId() : "");
    }

    /**
     * Builds mExpId from the style id, then the jump id. Example: style expId "A", initiate
     * setting on and target expId "B" gives "A-initiate.B". With no style and target "B" it gives
     * "B".
     */
    private void handleExpInfo() {
        boolean isUserSet = MiuiSettingsUtils.getSearchBarShowInitiate(Application.getInstance());
        if (mStyle != null) {
            mExpId = mStyle.getExpId() + (isUserSet ? "-initiate" : "");
        }

        // The initiate setting hides the custom style but keeps its id tagged in analytics;
        // hasStyleData then returns false.
        if (isUserSet) {
            mStyle = null;
            Log.d(TAG, "user setting in lastest data");
        }

        if (mTarget != null) {
            // The "." separator is added only when a style id is already present, which avoids a
            // leading dot.
            mExpId = mExpId + (!TextUtils.isEmpty(mExpId) ? "." : "") + mTarget.getExpId();
        }

        MiuiSettingsUtils.setSearchBarAnalyTestCode(Application.getInstance(), mExpId);
    }

    private void initDataForCloudData(SearchBarTestResponseBean cloudData) {
        // One hash is computed and shared by the jump and style steps, so both compare against the
        // same bucket value.
        int hash = SearchBarStyleUtil.getClientIdHash(Application.getInstance());
        if (!handleJumpDataFromCloudData(cloudData, hash)) {
            handleStyleDataFromCloudData(cloudData, hash);
            handleExpInfo();
        }
    }

    private String formatSearchBarResource(String resource) {
        if (resource.startsWith("searchBarResource://")) {
            Uri uri = Uri.parse(resource);
            String host = uri.getHost();
            File file = new File(Application.getInstance().getDataDir().getAbsolutePath() + "/SearchBarResource/" + host);
            if (file.exists()) {
                resource = file.toURI().toString();
                Log.d(TAG, "searchbar resource transform success,resource " + resource);
            } else {
                Log.d(TAG, "searchbar resource transform failed,resource not exist." + resource);
            }

        }

        return resource;
    }

    /**
     * Clears only the three system settings; the in-memory fields are left as they are.
     */
    private void resetConfig() {
        MiuiSettingsUtils.setSearchBarClickTarget(Application.getInstance(), "");
        MiuiSettingsUtils.setSearchBarTestCode(Application.getInstance(), "");
        MiuiSettingsUtils.setSearchBarAnalyTestCode(Application.getInstance(), "");
    }

    /**
     * mHasInit is set before any work runs, even when posted, so needUpdateData then depends only
     * on elapsed time. With isPost the load runs on BackgroundThread; otherwise it runs inline.
     */
    public void initData(boolean isPost) {
        mHasInit = true;
        if (isPost) {
            BackgroundThread.post(() -> {
                initData();
            });
        } else {
            initData();
        }
    }

    /**
     * Null when there is no target; a parse failure is logged and also yields null.
     */
    public Uri getClickTargetUri() {
        try {
            if (mTarget != null) {
                return Uri.parse(mTarget.getJumpUri());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public String getExpId() {
        return mExpId;
    }

    /**
     * Returns null with no style or on any failure, such as an unparseable color string. A call to
     * Color.parseColor throws IllegalArgumentException on a bad color, and the catch below absorbs
     * it.
     */
    public Drawable getBackgroundDrawable() {
        if (mStyle == null) {
            return null;
        }

        try {
            Resources resources = Application.getInstance().getResources();
            // The full bar height is used as the corner radius, which rounds the ends of the bar
            // completely.
            float radius = resources.getDimension(R.dimen.search_bar_height);

            int color = Color.parseColor(mStyle.backgroundColor);
            // One colour is used for all four states, so the ripple colour equals the background
            // colour.
            int[] colors = new int[]{color, color, color, color};

            // State order matters: ColorStateList picks the first matching set, and the empty set
            // last acts as the default.
            ColorStateList colorStateList = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_focused},
                    new int[]{android.R.attr.state_activated},
                    new int[]{}
            }, colors);

            GradientDrawable shaper = new GradientDrawable();
            shaper.setColor(color);
            shaper.setCornerRadius(radius);
            // A border is drawn only when a border colour is present; its width comes straight
            // from backgroundBorderWidth, in pixels.
            if (!TextUtils.isEmpty(mStyle.getBackgroundBorderColor())) {
                shaper.setStroke(mStyle.backgroundBorderWidth, Color.parseColor(mStyle.getBackgroundBorderColor()));
            }

            RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, shaper, null);
            return rippleDrawable;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Blur applies only when a style exists, the radius is positive and a blur layer colour is
     * set.
     */
    public boolean isUserBlur() {
        return mStyle != null && mStyle.getBlurRadius() > 0 && !TextUtils.isEmpty(mStyle.getBlurLayerColor());
    }

    public boolean hasStyleData() {
        return mStyle != null;
    }

    /**
     * Null when no style is loaded or the icon URI cannot be parsed or loaded; the application
     * context is passed on to the loader.
     */
    public Drawable getLeftIconDrawable(Context context) {
        try {
            return hasStyleData() ? Utilities.getDrawableFromUri(context.getApplicationContext(), Uri.parse(mStyle.getLeftIcon())) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No hasStyleData check here: with no style the dereference throws, the catch below absorbs
     * it, and the result is null.
     */
    public Drawable getRightIconDrawable(Context context) {
        try {
            return Utilities.getDrawableFromUri(context.getApplicationContext(), Uri.parse(mStyle.getRightIcon()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reflects the value from the most recent load, and false before any load has run.
     */
    public boolean isSupportBrowser() {
        return mIsSupportBrowser;
    }


    /**
     * Gson-parsed shape of the provider JSON: one style, one jump, an updateTime used to pick
     * between sources, and an active time window.
     */
    static class SearchBarTestResponseBean2 implements Parcelable {
        private SearchBarStyleBean style;
        private SearchBarJumpBean jump;
        private long updateTime;
        private long startTime;
        private long endTime;

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public SearchBarStyleBean getStyle() {
            return style;
        }

        public SearchBarJumpBean getJump() {
            return jump;
        }

        public long getUpdateTime() {
            return updateTime;
        }


        @Override
        public String toString() {
            return "SearchBarTestResponseBean2{" +
                    "style=" + style +
                    ", jump=" + jump +
                    ", updateTime=" + updateTime +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }

        public SearchBarTestResponseBean2() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field write order must match the Parcel constructor's read order exactly, or the fields
         * will be misread.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.style, flags);
            dest.writeParcelable(this.jump, flags);
            dest.writeLong(this.updateTime);
            dest.writeLong(this.startTime);
            dest.writeLong(this.endTime);
        }

        protected SearchBarTestResponseBean2(Parcel in) {
            this.style = in.readParcelable(SearchBarStyleBean.class.getClassLoader());
            this.jump = in.readParcelable(SearchBarJumpBean.class.getClassLoader());
            this.updateTime = in.readLong();
            this.startTime = in.readLong();
            this.endTime = in.readLong();
        }

        public static final Parcelable.Creator<SearchBarTestResponseBean2> CREATOR = new Parcelable.Creator<SearchBarTestResponseBean2>() {
            @Override
            public SearchBarTestResponseBean2 createFromParcel(Parcel source) {
                return new SearchBarTestResponseBean2(source);
            }

            @Override
            public SearchBarTestResponseBean2[] newArray(int size) {
                return new SearchBarTestResponseBean2[size];
            }
        };
    }

    /**
     * Gson-parsed shape of the cloud JSON: lists of style and jump candidates selected by
     * device-hash bucket.
     */
    static class SearchBarTestResponseBean implements Parcelable {
        private List<SearchBarStyleBean> uiTestList;
        private List<SearchBarJumpBean> jumpTestList;
        private long updateTime;

        public long getUpdateTime() {
            return updateTime;
        }

        public List<SearchBarStyleBean> getUiTestList() {
            return uiTestList;
        }

        public List<SearchBarJumpBean> getJumpTestList() {
            return jumpTestList;
        }

        public SearchBarTestResponseBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lists are written as typed lists and read back with each element type's CREATOR, in the
         * same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.uiTestList);
            dest.writeTypedList(this.jumpTestList);
            dest.writeLong(this.updateTime);
        }

        protected SearchBarTestResponseBean(Parcel in) {
            this.uiTestList = in.createTypedArrayList(SearchBarStyleBean.CREATOR);
            this.jumpTestList = in.createTypedArrayList(SearchBarJumpBean.CREATOR);
            this.updateTime = in.readLong();
        }

        public static final Parcelable.Creator<SearchBarTestResponseBean> CREATOR = new Parcelable.Creator<SearchBarTestResponseBean>() {
            @Override
            public SearchBarTestResponseBean createFromParcel(Parcel source) {
                return new SearchBarTestResponseBean(source);
            }

            @Override
            public SearchBarTestResponseBean[] newArray(int size) {
                return new SearchBarTestResponseBean[size];
            }
        };
    }

    static class SearchBarStyleBean implements Parcelable {
        private String backgroundColor;
        private String blurLayerColor;
        private int blurRadius;
        private String backgroundBorderColor;
        private String leftIcon;
        private String rightIcon;
        private String expId;
        /**
         * Bucket bounds form a half-open range [start, end); a value of 0 or less on either side
         * disables the entry in cloud matching.
         */
        private int testHashStart;
        private int testHashEnd;
        private int backgroundBorderWidth;
        private boolean engineChainChange;
        private boolean showSetting;

        public boolean isShowSetting() {
            return showSetting;
        }

        public boolean isEngineChainChange() {
            return engineChainChange;
        }

        public String getBlurLayerColor() {
            return blurLayerColor;
        }

        public int getBlurRadius() {
            return blurRadius;
        }

        public String getBackgroundBorderColor() {
            return backgroundBorderColor;
        }

        public String getLeftIcon() {
            return leftIcon;
        }

        public void setLeftIcon(String leftIcon) {
            this.leftIcon = leftIcon;
        }

        public String getRightIcon() {
            return rightIcon;
        }

        public void setRightIcon(String rightIcon) {
            this.rightIcon = rightIcon;
        }

        public String getExpId() {
            return expId;
        }

        public int getTestHashStart() {
            return testHashStart;
        }

        public int getTestHashEnd() {
            return testHashEnd;
        }

        public SearchBarStyleBean() {
        }


        @Override
        public String toString() {
            return "SearchBarStyleBean{" +
                    "backgroundColor='" + backgroundColor + '\'' +
                    ", blurLayerColor='" + blurLayerColor + '\'' +
                    ", blurRadius=" + blurRadius +
                    ", backgroundBorderColor='" + backgroundBorderColor + '\'' +
                    ", leftIcon='" + leftIcon + '\'' +
                    ", rightIcon='" + rightIcon + '\'' +
                    ", expId='" + expId + '\'' +
                    ", testHashStart=" + testHashStart +
                    ", testHashEnd=" + testHashEnd +
                    ", backgroundBorderWidth=" + backgroundBorderWidth +
                    ", engineChainChange=" + engineChainChange +
                    ", showSetting=" + showSetting +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The two booleans are written as single bytes, 1 or 0, and the constructor reads any
         * non-zero byte as true.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.backgroundColor);
            dest.writeString(this.blurLayerColor);
            dest.writeInt(this.blurRadius);
            dest.writeString(this.backgroundBorderColor);
            dest.writeString(this.leftIcon);
            dest.writeString(this.rightIcon);
            dest.writeString(this.expId);
            dest.writeInt(this.testHashStart);
            dest.writeInt(this.testHashEnd);
            dest.writeInt(this.backgroundBorderWidth);
            dest.writeByte(this.engineChainChange ? (byte) 1 : (byte) 0);
            dest.writeByte(this.showSetting ? (byte) 1 : (byte) 0);
        }

        protected SearchBarStyleBean(Parcel in) {
            this.backgroundColor = in.readString();
            this.blurLayerColor = in.readString();
            this.blurRadius = in.readInt();
            this.backgroundBorderColor = in.readString();
            this.leftIcon = in.readString();
            this.rightIcon = in.readString();
            this.expId = in.readString();
            this.testHashStart = in.readInt();
            this.testHashEnd = in.readInt();
            this.backgroundBorderWidth = in.readInt();
            this.engineChainChange = in.readByte() != 0;
            this.showSetting = in.readByte() != 0;
        }

        public static final Parcelable.Creator<SearchBarStyleBean> CREATOR = new Parcelable.Creator<SearchBarStyleBean>() {
            @Override
            public SearchBarStyleBean createFromParcel(Parcel source) {
                return new SearchBarStyleBean(source);
            }

            @Override
            public SearchBarStyleBean[] newArray(int size) {
                return new SearchBarStyleBean[size];
            }
        };
    }

    static class SearchBarJumpBean implements Parcelable {
        private String expId;
        private int testHashStart;
        private int testHashEnd;
        private String jumpUri;

        public String getExpId() {
            return expId;
        }

        public int getTestHashStart() {
            return testHashStart;
        }

        public int getTestHashEnd() {
            return testHashEnd;
        }

        public String getJumpUri() {
            return jumpUri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here is expId, start, end, uri, and the Parcel constructor reads them back
         * in that same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.expId);
            dest.writeInt(this.testHashStart);
            dest.writeInt(this.testHashEnd);
            dest.writeString(this.jumpUri);
        }

        @Override
        public String toString() {
            return "SearchBarJumpBean{" +
                    "expId='" + expId + '\'' +
                    ", testHashStart=" + testHashStart +
                    ", testHashEnd=" + testHashEnd +
                    ", jumpUri='" + jumpUri + '\'' +
                    '}';
        }

        public SearchBarJumpBean() {
        }

        protected SearchBarJumpBean(Parcel in) {
            this.expId = in.readString();
            this.testHashStart = in.readInt();
            this.testHashEnd = in.readInt();
            this.jumpUri = in.readString();
        }

        public static final Parcelable.Creator<SearchBarJumpBean> CREATOR = new Parcelable.Creator<SearchBarJumpBean>() {
            @Override
            public SearchBarJumpBean createFromParcel(Parcel source) {
                return new SearchBarJumpBean(source);
            }

            @Override
            public SearchBarJumpBean[] newArray(int size) {
                return new SearchBarJumpBean[size];
            }
        };
    }
}
