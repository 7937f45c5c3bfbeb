/*
 * Wraps android.util.Log with a "Launcher." tag prefix and gates debug output on a preference read
 * by init. It also keeps one text buffer per tag, which gathers timestamped messages and prints
 * them in a single call once enough accumulate.
 */
package com.miui.home.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.utils.PreferenceUtils;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class MiuiHomeLog {
  /**
   * Stays false until init runs, so debug calls made before init print nothing.
   */
  private static boolean sIsDebugLogEnable;

  private static ConcurrentHashMap<String, RecordedLogHelper> sRecordedLogHashMap = new ConcurrentHashMap<String, RecordedLogHelper>();

  public static void init(Context context) {
    sIsDebugLogEnable = PreferenceUtils.getBoolean(context, "is_miui_home_debug_log_enable", false);
    log("MiuiHomeLog", "init, sIsDebugLogEnable=" + sIsDebugLogEnable);
  }

  public static void debug(String tag, String msg) {
    if (sIsDebugLogEnable) {
      log(tag, msg);
    }
  }

  public static void debug(String tag, String msg, Throwable throwable) {
    if (sIsDebugLogEnable) {
      log(tag, msg, throwable);
    }
  }

  public static void log(String tag, String msg) {
    Log.d("Launcher." + tag, msg);
  }

  public static void log(String tag, String msg, Throwable throwable) {
    Log.d("Launcher." + tag, msg, throwable);
  }

  public static void logE(String tag, String msg) {
    Log.e("Launcher." + tag, msg);
  }

  public static void logE(String tag, String msg, Throwable throwable) {
    Log.e("Launcher." + tag, msg, throwable);
  }

  /**
   * The text reaches logcat only when the tag's buffer fills, and it is printed under the bare tag
   * without the "Launcher." prefix.
   */
  public static void saveRecorded(String tag, String msg){
    getRecordedLogHelper(tag).addMessage(msg);
  }

  /**
   * The helper is created atomically, so all threads share one helper and buffer per tag.
   */
  private static RecordedLogHelper getRecordedLogHelper(String tag) {
    RecordedLogHelper recordedLogHelper = sRecordedLogHashMap.computeIfAbsent(tag, RecordedLogHelper::new);
    return recordedLogHelper;
  }

  public static void setHead(String tag, String msg) {
    getRecordedLogHelper(tag).setHead(msg);
  }

  private static class RecordedLogHelper {
    Date mDate;
    DateTimeFormatter mDateTimeFormatter;
    private int mCurrentSavedLogNum;
    private String mHead;
    private String mTag;
    private StringBuilder mStringBuilder;

    public RecordedLogHelper(String tag) {
      this.mDate = new Date();
      this.mCurrentSavedLogNum = 0;
      this.mStringBuilder = new StringBuilder();
      this.mTag = tag;
      // Formats minutes, seconds and milliseconds only, in the device time zone, e.g. 05:07.042.
      this.mDateTimeFormatter = DateTimeFormatter.ofPattern("mm:ss.SSS").withZone(ZoneId.systemDefault());
    }

    public String getDateToString(long time) {
      // One Date is reused per helper; addMessage calls this under the helper's lock.
      this.mDate.setTime(time);
      return this.mDateTimeFormatter.format(this.mDate.toInstant());
    }

    public synchronized void setHead(String msg) {
      // Only a changed head is inserted, at the front of the buffer; repeating the current head
      // adds nothing.
      if (!TextUtils.equals(msg, this.mHead)) {
        this.mHead = msg;
        this.mStringBuilder.insert(0, msg);
      }
    }

    public synchronized void addMessage(String msg) {
      long currentTimeMillis = System.currentTimeMillis();
      // The count reaches 51 after 51 adds, so the 52nd add prints those 51 first and the count
      // restarts at 1.
      if (this.mCurrentSavedLogNum > 50) {
        printAll();
      }
      this.mCurrentSavedLogNum++;
      // Entries are appended back to back with no separator.
      this.mStringBuilder.append(getDateToString(currentTimeMillis)).append(msg);
    }

    public void printAll() {
      Log.d(this.mTag, this.mStringBuilder.toString());
      // The head is put back so the next dump starts with it again.
      this.mStringBuilder.delete(0, this.mStringBuilder.length());
      if (!TextUtils.isEmpty(this.mHead)) {
        this.mStringBuilder.append(this.mHead);
      }
      this.mCurrentSavedLogNum = 0;
    }
  }
}
