/*
 * Sends launcher logs to logcat under tags prefixed with "Launcher.". Debug calls are gated by a
 * preference flag that init reads; until init runs the flag is false and debug output is dropped.
 * saveRecorded instead buffers timestamped messages per tag in a shared map of helpers and writes
 * them as one logcat line once the count passes 50. setHead puts a header at the front of that
 * buffer, and the header is kept after each flush.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.common.PreferenceUtils;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class MiuiHomeLog {
    private static ConcurrentHashMap<String, RecordedLogHelper> sRecordedLogHashMap = new ConcurrentHashMap<>();
    private static boolean sIsDebugLogEnable;

    public static void init(Context appContext){
        sIsDebugLogEnable = PreferenceUtils.getBoolean(appContext, "is_miui_home_debug_log_enable", false);
        MiuiHomeLog.log("MiuiHomeLog", "init, sIsDebugLogEnable=" + sIsDebugLogEnable);
    }

    public static void debug(String tag, String message) {
        if(sIsDebugLogEnable) {
            MiuiHomeLog.log(tag, message);
        }
    }

    public static void debug(String tag, String message, Throwable t) {
        if(sIsDebugLogEnable) {
            MiuiHomeLog.log(tag, message, t);
        }
    }

    /** Debug log with the caller's stack trace, to show which path made the call. */
    public static void debugStack(String tag, String message) {
        debug(tag, message, new Throwable("stack"));
    }

    public static void log(String tag, String message) {
        tag = "Launcher." + tag;
        Log.d(tag, message);
    }

    public static void log(String tag, String message, Throwable t) {
        tag = "Launcher." + tag;
        Log.d(tag, message, t);
    }

    public static void saveRecorded(String tag, String message) {
        RecordedLogHelper recordedLogHelper = getRecordedLogHelper(tag);
        recordedLogHelper.addMessage(message);
    }

    /**
     * The helper is created atomically, so all threads share one helper and buffer per tag.
     */
    private static RecordedLogHelper getRecordedLogHelper(String tag) {
        RecordedLogHelper recordedLogHelper = sRecordedLogHashMap.computeIfAbsent(tag, RecordedLogHelper::new);
        return recordedLogHelper;
    }

    /**
     * A new head is inserted at the start of the recorded log.
     */
    public static void setHead(String tag, String head) {
        RecordedLogHelper recordedLogHelper = getRecordedLogHelper(tag);
        recordedLogHelper.setHead(head);
    }

    /**
     * Per-tag buffer whose builder-changing public calls are synchronized on the helper. Its
     * output goes to logcat under the raw tag, without the "Launcher." prefix.
     */
    private static class RecordedLogHelper {
        private final int MAX_LOG_NUM_IN_ONE_LINE = 50;
        private String mTag;
        private int mCurrentSavedLogNum = 0;
        private StringBuilder mStringBuilder;
        private String mHead;
        Date mDate = new Date();
        DateTimeFormatter mDateTimeFormatter;

        public RecordedLogHelper(String tag) {
            mStringBuilder = new StringBuilder();
            mTag = tag;
            // Formats minutes, seconds and milliseconds in the device time zone, for example
            // 05:12.345.
            mDateTimeFormatter = DateTimeFormatter.ofPattern("mm:ss.SSS").withZone(ZoneId.systemDefault());
        }

        /**
         * Reuses one Date, so calls must not overlap; addMessage calls this while holding the
         * helper's lock.
         */
        public String getDateToString(long time) {
            mDate.setTime(time);
            return mDateTimeFormatter.format(mDate.toInstant());
    }

        public synchronized void setHead(String head) {
            // Only a changed head is inserted; the earlier head text stays in the buffer behind
            // it.
            if (!TextUtils.equals(head, mHead)) {
                mHead = head;
                mStringBuilder.insert(0, mHead);
            }
        }

        public synchronized void addMessage(String msg) {
            long nowTime = System.currentTimeMillis();

            // The check comes before the increment, so the flush happens on the 52nd call and
            // writes 51 messages. The count then restarts at 1 with the new message.
            if (mCurrentSavedLogNum > MAX_LOG_NUM_IN_ONE_LINE) {
                printAll();
            }

            mCurrentSavedLogNum++;

            // Messages are joined with no separator, each placed right after its timestamp.
            mStringBuilder.append(getDateToString(nowTime)).append(msg);

        }

        /**
         * This method is not synchronized itself; addMessage calls it while holding the lock.
         * After printing, the buffer is refilled with the current head, if there is one.
         */
        public void printAll() {
            Log.d(mTag, mStringBuilder.toString());

            mStringBuilder.delete(0, mStringBuilder.length());
            if(!TextUtils.isEmpty(mHead)) {
                mStringBuilder.append(mHead);
            }
            mCurrentSavedLogNum = 0;
        }
    }

}
