/*
 * Declares download hooks with no bodies, plus nested QueryStub and RequestStub interfaces for
 * additions to queries and requests.
 */
package android.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/** Stand-in for the host framework's DownloadManagerStub. */
public interface DownloadManagerStub {
    int translateStatus(int status);

    long getPausedReason(int status);

    int removeRecordOnly(ContentResolver resolver, Uri baseUri, long... ids);

    void pauseDownload(ContentResolver resolver, Uri baseUri, long... ids);

    void resumeDownload(ContentResolver resolver, Uri baseUri, long... ids);

    void setDownloadUpdateProgressRegistration(Context context, long[] downloadsToStartUpdate, long[] downloadsToStopUpdate);

    void addRunningStatusAndControlRun(ContentValues values);

    boolean isDownloading(Cursor cursor);

    int getDownloadStatus(Cursor cursor);

    boolean isDownloadSuccess(Cursor cursor);

    boolean setRecommendedMaxBytesOverMobile(Context context, long recommendedMaxBytes);

    int markRowDeleted(ContentResolver resolver, Uri baseUri, long... ids);

    Cursor query(ContentResolver resolver, Uri baseUri, DownloadManager.Query query, boolean isImpl);

    boolean isGlobalVersion();

    ResolveInfo fitDownloadUiResolveInfo(String actionName, ParceledListSlice<ResolveInfo> candidates);

    boolean isDownloadUiAndInCts(String packageName);

    /** The OS's additions to a download query. */
    interface QueryStub {
        void setFilterByNotificationPackage(String notificationPackage);

        boolean orderById(String orderByColumn, int direction);

        void extendParts(List<String> parts);

        void setFilterByAppData(String entity);

        void setFilterByAppendedClause(String whereClause);

        void addExtraSelectionParts(List<String> selectionParts);
    }

    /** The OS's additions to a download request. */
    interface RequestStub {
        void checkUri(Uri uri) throws IllegalArgumentException;

        void setDestinationToSystemCache();

        void setAppointName(String name);

        void setAppData(String data);

        void setNotificationClass(String className);

        void setUserAgent(String userAgent);

        void setBypassRecommendedSizeLimit(boolean isAllowedOverMetered);

        void setXlVipStatus(int status);

        void setFileHash(String hashUri);

        void setInstallWay(int status);

        void setExtra(String extra);

        void setFileSize(long fileSize);

        void setFileIconUri(Uri uri);

        void setExtra2(String jsonStrVal);

        void setApkPackageName(String packageName);

        void fixCacheDir(ContentValues values, String packageName);

        void toContentValues(ContentValues values, String packageName);
    }
}
