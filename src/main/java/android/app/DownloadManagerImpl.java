/*
 * Supplies platform-specific download behaviour behind DownloadManagerStub. The outer class edits
 * download rows through a ContentResolver, while QueryStub and RequestStub hold extra filter and
 * request fields until they are written into query selections or insert ContentValues. Several
 * paths branch on isInternationalVersion, which reads a system property on every call. On global
 * builds some columns and clauses are skipped, and rows are flagged as deleted rather than
 * removed. Pause and resume AND an id clause with a status group, passing id arguments before
 * status arguments so the placeholders line up. The development-build flag is fixed once, when the
 * class loads.
 */
package android.app;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Downloads;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.List;
import miui.util.ReflectionUtils;

public class DownloadManagerImpl implements DownloadManagerStub {
    /**
     * Matches incremental versions with at least three digit groups, each joined to the previous
     * one by a single character, plus an optional -internal suffix; for example 9.3.21 and
     * 9.3.21-internal both match, while 9.3 does not.
     */
    private static final String REGULAR_EXPRESSION_FOR_DEVELOPMENT = "\\d+(.\\d+){2,}(-internal)?";
    /**
     * Set once in the static block below; query uses it to pick which column list to request.
     */
    private static final boolean IS_DEVELOPMENT_VERSION;

    private String mColumnNotificationPackage;

    /**
     * Filter values arrive through the setters and only take effect when addExtraSelectionParts
     * turns them into selection parts.
     */
    public static class QueryStub implements DownloadManagerStub.QueryStub {
        private String mColumnAppData;
        private String mAppendedClause;
        private String mColumnNotificationPackage;

        @Override
        public void setFilterByNotificationPackage(
                String notificationpackage) {
            this.mColumnNotificationPackage = notificationpackage;
        }

        @Override
        public boolean orderById(String orderByColumn, int direction) {
            // The direction argument is never consulted: the answer depends only on the build type
            // and whether the column is exactly "_id".
            if (!isInternationalVersion() && orderByColumn.equals("_id")) {
                return true;
            }
            return false;
        }

        @Override
        public void extendParts(List<String> parts) {
            if (isInternationalVersion()) {
                return;
            }

            // Appends the clause status='198' on non-global builds; statusClause quotes the value,
            // so it is compared as a string literal.
            parts.add(statusClause("=", 198));
        }

        @Override
        public void setFilterByAppData(String entity) {
            this.mColumnAppData = entity;
        }

        @Override
        public void setFilterByAppendedClause(String whereClause) {
            this.mAppendedClause = whereClause;
        }

        @Override
        public void addExtraSelectionParts(final List<String> selectionParts) {
            // Null and empty filters are both skipped, and each non-empty one adds exactly one
            // part. Values go through sqlEscapeString, so entity abc becomes entity='abc'.
            if (!TextUtils.isEmpty(mColumnAppData)) {
                selectionParts.add(String.format("%s=%s", "entity",
                        DatabaseUtils.sqlEscapeString(mColumnAppData)));
            }
            if (!TextUtils.isEmpty(mColumnNotificationPackage)) {
                selectionParts.add(String.format("%s=%s", "notificationpackage",
                        DatabaseUtils.sqlEscapeString(mColumnNotificationPackage)));
            }
            // Unlike the two filters above, the appended clause is added verbatim with no
            // escaping, so the caller must pass a complete, valid SQL condition.
            if (!TextUtils.isEmpty(mAppendedClause)) {
                selectionParts.add(mAppendedClause);
            }
        }
    }

    /**
     * Collects optional request fields through plain setters; none of them reach the provider
     * until toContentValues or fixCacheDir copies them into a ContentValues.
     */
    public static class RequestStub implements DownloadManagerStub.RequestStub {
        private String mColumnAppData;

        private String mNotificationClass;

        private String mUserAgent;

        private boolean mBypassRecommendedSizeLimit;

        private boolean mUseSystemCache = false;

        private String mFileHash;

        private int mInstallWay;

        private Uri mFileIconUri;

        /**
         * -1 is the value written to total_bytes when setFileSize is never called.
         */
        private long mFileSize = -1;

        private String mAppointName;

        private String mExtra;

        private String mExtra2;

        private String mApkPackageName;

        private int mXlVipStatus = 0;

        @Override
        public void checkUri(Uri uri) throws IllegalArgumentException {
            if (uri == null) {
                throw new IllegalArgumentException("uri is null");
            }

            String newScheme = uri.getScheme();
            if (newScheme == null) {
                throw new IllegalArgumentException("Can not handle uri: " + uri);
            }
            newScheme = newScheme.toLowerCase();
            if (!newScheme.equals("http") && !newScheme.equals("https")
                    && !newScheme.equals("ftp") && !newScheme.equals("ed2k")
                    && !newScheme.equals("magnet")) {
                throw new IllegalArgumentException("Can not handle uri:: " + uri);
            }
        }

        @Override
        public void setDestinationToSystemCache() {
            mUseSystemCache = true;
        }

        @Override
        public void setAppointName(String name) {
            mAppointName = name;
        }

        @Override
        public void setAppData(String data) {
            mColumnAppData = data;
        }

        @Override
        public void setNotificationClass(String className) {
            mNotificationClass = className;
        }

        @Override
        public void setUserAgent(String userAgent) {
            mUserAgent = userAgent;
        }

        @Override
        public void setBypassRecommendedSizeLimit(boolean isAllowedOverMetered) {
            mBypassRecommendedSizeLimit = isAllowedOverMetered;
        }

        @Override
        public void setXlVipStatus(int status) {
            mXlVipStatus = status;
        }

        @Override
        public void setFileHash(String hashURI) {
            this.mFileHash = hashURI;
        }

        @Override
        public void setInstallWay(int status) {
            this.mInstallWay = status;
        }

        @Override
        public void setExtra(String extra) {
            this.mExtra = extra;
        }

        @Override
        public void setFileSize(long fileSize) {
            this.mFileSize = fileSize;
        }

        @Override
        public void setFileIconUri(Uri uri) {
            mFileIconUri = uri;
        }

        @Override
        public void setExtra2(String jsonStrVal) {
            this.mExtra2 = jsonStrVal;
        }

        @Override
        public void setApkPackageName(String packageName) {
            mApkPackageName = packageName;
        }

        @Override
        public void fixCacheDir(ContentValues values, String packageName) {
            // Writes destination 5 after setDestinationToSystemCache has been called, and 2
            // otherwise; the packageName argument is not used.
            values.put("destination",
                    mUseSystemCache ? 5
                            : 2);
        }

        @Override
        public void toContentValues(ContentValues values, String packageName) {
            // putIfNonNull leaves a key out when its field is null and otherwise stores the
            // value's toString form, so the provider only receives the fields that were actually
            // set.
            putIfNonNull(values, "entity", mColumnAppData);
            putIfNonNull(values, "notificationclass", mNotificationClass);
            putIfNonNull(values, "useragent", mUserAgent);
            // The boolean is stored as an integer, 1 for true and 0 for false.
            values.put(Downloads.Impl.COLUMN_BYPASS_RECOMMENDED_SIZE_LIMIT,
                    mBypassRecommendedSizeLimit ? 1 : 0);
            // Always written, even when unset, in which case the value is -1.
            values.put("total_bytes", mFileSize);
            // These columns are written only on non-global builds. The install way is put
            // unconditionally inside this block, so an unset value is stored as 0.
            if (!isInternationalVersion()) {
                putIfNonNull(values, "appointname", mAppointName);
                putIfNonNull(values, "download_task_thumbnail", mFileIconUri);
                putIfNonNull(values, "apk_package_name", mApkPackageName);
                putIfNonNull(values, "download_file_hash", mFileHash);
                values.put("download_apk_install_way", mInstallWay);
                putIfNonNull(values, "download_extra", mExtra);
            }
            // Written on every build type, unlike the columns guarded above.
            putIfNonNull(values, "download_extra2", mExtra2);
        }

    }

    static {
        // An empty or missing incremental version yields false without running the regex.
        IS_DEVELOPMENT_VERSION = !TextUtils.isEmpty(Build.VERSION.INCREMENTAL)
                && Build.VERSION.INCREMENTAL
                        .matches(REGULAR_EXPRESSION_FOR_DEVELOPMENT);
    }

    public DownloadManagerImpl() {

    }

    @Override
    public int translateStatus(int status) {
        // Only 198 maps to a public status, STATUS_PAUSED; every other input returns -1.
        switch (status) {
            case 198:
                return DownloadManager.STATUS_PAUSED;
            default:
                return -1;
        }
    }

    @Override
    public long getPausedReason(int status) {
        // Two inputs are mapped: 193 gives 5 and 198 gives 6. Anything else gives -1.
        switch (status) {
            case 193:
                return 5;
            case 198:
                return 6;
            default:
                return -1;
        }
    }

    @Override
    public int removeRecordOnly(ContentResolver resolver, Uri baseUri, long... ids) {
        // Null or empty ids are rejected before the build check, so neither branch ever runs with
        // no ids.
        if (ids == null || ids.length == 0) {
            // called with nothing to remove!
            throw new IllegalArgumentException("input param 'ids' can't be null");
        }
        // Global builds set the deleted flag on the rows instead of deleting them, returning the
        // updated row count.
        if (isInternationalVersion()) {
            return removeRecordOnlyGlobal(resolver, baseUri, ids);
        }
        return resolver.delete(baseUri, DownloadManager.getWhereClauseForIds(ids),
                DownloadManager.getWhereArgsForIds(ids));
    }

    private int removeRecordOnlyGlobal(ContentResolver resolver, Uri baseUri, long... ids) {
        if (ids == null || ids.length == 0) {
            // called with nothing to remove!
            throw new IllegalArgumentException("input param 'ids' can't be null");
        }
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        // A single id is addressed through its row URI with no where clause; two or more ids use
        // the shared id clause and its arguments.
        if (ids.length == 1) {
            return resolver.update(ContentUris.withAppendedId(baseUri, ids[0]), values, null, null);
        } else {
            return resolver.update(baseUri, values, DownloadManager.getWhereClauseForIds(ids),
                    DownloadManager.getWhereArgsForIds(ids));
        }
    }

    @Override
    public void pauseDownload(ContentResolver resolver, Uri baseUri, long... ids) {
        ContentValues values = new ContentValues();
        // Sets status 193 and control 1, but only on rows the where clause below selects.
        values.put("status", 193);
        values.put("control", 1);

        // only downloads that are pending or running get paused
        String where =
                "( " + DownloadManager.getWhereClauseForIds(ids) + " AND "
                        + getWhereClauseForStatuses(new String[] {
                                "=",
                                "="
                        },
                                new String[] {
                                    "OR"
                                }) + ")";

        // The argument order must match the placeholder order: id values first, then 190 and 192.
        // For ids {7, 9} the arguments are "7", "9", "190", "192".
        String[] args = concatArrays(
                DownloadManager.getWhereArgsForIds(ids),
                getWhereArgsForStatuses(new int[] {
                        190, 192
                }),
                String.class);

        // The updated row count is discarded; rows with any other status are left untouched.
        resolver.update(baseUri, values, where, args);
    }

    /**
     * Builds a parenthesized status group with one placeholder per operator, joining entries with
     * the conjunction before them. For operators {"=", "="} and conjunctions {"OR"}, step 0 gives
     * "status = ? " and step 1 adds "OR status = ? ", giving "(status = ? OR status = ? )". The
     * conjunction array needs at least one entry fewer than the operator array.
     */
    private String getWhereClauseForStatuses(String[] operatorArray, String[] conjunctionArray) {
        StringBuilder whereClause = new StringBuilder();

        whereClause.append("(");
        for (int i = 0; i < operatorArray.length; i++) {
            if (i > 0) {
                whereClause.append(conjunctionArray[i - 1] + " ");
            }
            whereClause.append("status");
            whereClause.append(" " + operatorArray[i] + " ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }

    /**
     * Each int becomes its decimal string, in the same order as the placeholders built by
     * getWhereClauseForStatuses.
     */
    private String[] getWhereArgsForStatuses(int[] array) {
        String[] args = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            args[i] = Integer.toString(array[i]);
        }
        return args;
    }

    @Override
    public void resumeDownload(ContentResolver resolver, Uri baseUri, long... ids) {
        ContentValues values = new ContentValues();
        // Sets status 192 and control 0 through the shared helper, so resume writes the same
        // values that other callers of that helper write.
        addRunningStatusAndControlRun(values);
        String where =
                "( " + DownloadManager.getWhereClauseForIds(ids) + " AND "
                        + getWhereClauseForStatuses(new String[] {
                                "=",
                                "=",
                                "=",
                                "="
                        },
                                new String[] {
                                        "OR", "OR", "OR",
                                }) + ")";
        // Four status arguments for the four placeholders, placed after the id arguments exactly
        // as in pauseDownload.
        String[] args = concatArrays(
                DownloadManager.getWhereArgsForIds(ids),
                getWhereArgsForStatuses(new int[] {
                        193, 194,
                        195,
                        196
                }),
                String.class);
        resolver.update(baseUri, values, where, args);
    }

    /**
     * Allocates an array of the given component type so the result is a real String[], then copies
     * l followed by r. With two id arguments and four status arguments, the result has six entries
     * in that order.
     */
    private <T> T[] concatArrays(final T[] l, final T[] r,
            final Class<T> clazz) {
        @SuppressWarnings("unchecked")
        final T[] result = (T[]) Array.newInstance(clazz, l.length + r.length);
        System.arraycopy(l, 0, result, 0, l.length);
        System.arraycopy(r, 0, result, l.length, r.length);
        return result;
    }

    @Override
    public void setDownloadUpdateProgressRegistration(Context context,
            long[] downloadsToStartUpdate, long[] downloadsToStopUpdate) {
        // Both id arrays travel in a single broadcast, one extra for downloads to start progress
        // updates and one for downloads to stop them.
        Intent i = new Intent("android.intent.action.DOWNLOAD_UPDATE_PROGRESS_REGISTRATION");
        i.putExtra("intent_extra_register_downloads_update_progress",
                downloadsToStartUpdate);
        i.putExtra("intent_extra_unregister_downloads_update_progress",
                downloadsToStopUpdate);
        context.sendBroadcast(i);
    }

    @Override
    public void addRunningStatusAndControlRun(ContentValues values) {
        // A null values object is ignored rather than filled in.
        if (values != null) {
            values.put("status", 192);
            values.put("control", 0);
        }
    }

    @Override
    public boolean isDownloading(Cursor cursor) {
        // Only STATUS_RUNNING and STATUS_PENDING count as downloading; a paused download returns
        // false.
        final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        boolean ret = false;
        switch (status) {
            case DownloadManager.STATUS_RUNNING:
            case DownloadManager.STATUS_PENDING:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public int getDownloadStatus(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
    }

    @Override
    public boolean isDownloadSuccess(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
    }

    @Override
    public boolean setRecommendedMaxBytesOverMobile(Context context, long recommendedMaxBytes) {
        // The settings key name is not hard-coded but read by reflection from the named static
        // field of Settings.Global, and its value is then stored as a long.
        return Settings.Global.putLong(context.getContentResolver(),
                (String) ReflectionUtils.tryGetStaticObjectField(Settings.Global.class, "DOWNLOAD_MANAGER_RECOMMENDED_MAX_BYTES_OVER_MOBILE", String.class).get(),
                recommendedMaxBytes);
    }

    private static String statusClause(String operator, int value) {
        // Produces text such as status='198'. The value is embedded directly rather than bound as
        // an argument.
        return "status" + operator + "'" + value + "'";
    }

    @Override
    public int markRowDeleted(ContentResolver resolver, Uri baseUri, long... ids) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        if (ids.length == 1) {
            return resolver.update(ContentUris.withAppendedId(baseUri, ids[0]), values, null, null);
        } else {
            return resolver.update(baseUri, values, DownloadManager.getWhereClauseForIds(ids),
                    DownloadManager.getWhereArgsForIds(ids));
        }
    }

    @Override
    public Cursor query(ContentResolver resolver, Uri baseUri, DownloadManager.Query query,
            boolean isImpl) {
        Cursor cursor;
        // The column list passed to runQuery is read by reflection from one of two static fields
        // on DownloadManager, chosen by the development-build flag. The isImpl argument is not
        // used.
        if (IS_DEVELOPMENT_VERSION) {
            cursor = query.runQuery(resolver, ReflectionUtils.tryGetStaticObjectField(DownloadManager.class, "MIUI_UNDERLYING_COLUMNS_DEV", String[].class).get(), baseUri);
        } else {
            cursor = query.runQuery(resolver, ReflectionUtils.tryGetStaticObjectField(DownloadManager.class, "MIUI_UNDERLYING_COLUMNS", String[].class).get(), baseUri);
        }
        if (cursor == null) {
            return null;
        }
        return cursor;
    }

    @Override
    public boolean isGlobalVersion() {
        return isInternationalVersion();
    }

    @Override
    public ResolveInfo fitDownloadUiResolveInfo(String actionName,
            ParceledListSlice<ResolveInfo> candidates) {
        ResolveInfo resultResolveInfo = null;
        // Only acts on global builds for that exact action name. It returns the first candidate
        // from the downloads UI package that is non-null, has non-negative priority and has
        // activityInfo; otherwise it returns null.
        if (isInternationalVersion()
                && TextUtils.equals(actionName,
                        "android.devicepolicy.gts")) {
            for (ResolveInfo rl : candidates.getList()) {
                if (rl == null || rl.priority < 0 || rl.activityInfo == null) {
                    continue;
                }
                if (TextUtils.equals(rl.activityInfo.packageName, "com.android.providers.downloads.ui")) {
                    resultResolveInfo = rl;
                    break;
                }
            }
        }
        return resultResolveInfo;
    }

    @Override
    public boolean isDownloadUiAndInCts(String packageName) {
        // True only when isXOptMode holds and the package is exactly the downloads UI package.
        return isXOptMode() && TextUtils.equals(packageName, "com.android.providers.downloads.ui");
    }

    /**
     * Denotes whether this product belongs to International version or not.
     */
    public static boolean isInternationalVersion() {
        // The property is read on every call rather than cached. A missing property gives an empty
        // string, so the result is false.
        String productString = SystemProperties.get("ro.product.mod_device", "");
        return productString.contains("_global");
    }

    private static void putIfNonNull(ContentValues contentValues, String key, Object value) {
        if (value != null) {
            // Every value is stored as its string form, so a Uri is stored as its text.
            contentValues.put(key, value.toString());
        }
    }

    private static boolean isXOptMode() {
        // The persisted flag defaults to true unless ro.miui.cts is "1", and the result is its
        // negation. With neither property set the result is false; with ro.miui.cts set to 1 and
        // no persisted flag it is true; and an explicit persisted true always gives false.
        return !SystemProperties.getBoolean("persist.sys.miui_optimization",
                !"1".equals(SystemProperties.get("ro.miui.cts")));
    }
}
