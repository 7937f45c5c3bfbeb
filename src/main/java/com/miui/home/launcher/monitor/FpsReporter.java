/*
 * Measures the gaps between frames during one touch gesture and writes one comma-separated line
 * per gesture to the log and to a report file. Touch down resets the counters and starts the line
 * with a time stamp, and each vsync frame from the observer appends its gap. Touch up marks the
 * line and posts a record task. The task grades the gesture, writes the line and resets the frame
 * anchor. The counters are shared by the observer callback, the touch methods and that task, which
 * runs on the main looper.
 */
package com.miui.home.launcher.monitor;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FpsReporter {

  private static volatile FpsReporter sInstance;

  private BufferedWriter mBufferedWriter;

  /**
   * Start of the previous vsync frame, or -1 when no frame of the current gesture has been
   * anchored yet.
   */
  private long mLastFrameStartTime = -1L;

  private StringBuilder mStringBuilder = new StringBuilder();

  private File mReportFile = null;

  private SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);

  private boolean mIsUp = false;

  private boolean mIsDown = false;

  private int mTotalFrameTime = 0;

  /**
   * Sums and counts of gaps above 30 and at least 70, in the units of the observer's start times;
   * the sums are later divided by mTotalFrameTime.
   */
  private long mOver30ms = 0;

  private int mOver30msCount = 0;

  private long mOver70ms = 0;

  private int mOver70msCount = 0;

  private LooperObserver mLooperObserver = new LooperObserver() {
    @Override
    public void doFrame(String focusedActivity, long startNs, long endNs, long isVsyncFrame, long intendedFrameTimeNs, long inputCostNs, long animationCostNs) {
      super.doFrame(focusedActivity, startNs, endNs, isVsyncFrame, intendedFrameTimeNs, inputCostNs, animationCostNs);
      if (isVsyncFrame > 0) {
        // The first frame after a down only sets the anchor, so a gesture's first gap is measured
        // between two of its own frames.
        if (mLastFrameStartTime == -1L && mIsDown) {
          //上一帧起始时间为-1，说明这还是第一帧
          mLastFrameStartTime = startNs;
          return;
        }
        // Without an anchor and outside a down, as after a record has run, frames are ignored
        // until the next down.
        if (mLastFrameStartTime == -1L) {
          return;
        }
        long frameTime = startNs - mLastFrameStartTime;
        // A gap of 80 counts in both buckets, while a gap of exactly 30 counts in neither.
        if (frameTime > 30) {
          mOver30ms += frameTime;
          mOver30msCount++;
        }
        if (frameTime >= 70) {
          mOver70ms += frameTime;
          mOver70msCount++;
        }
        mStringBuilder.append(frameTime).append(",");
        mLastFrameStartTime = startNs;
        // Each frame after the up re-posts the record task, so it runs only once frames have
        // stopped for 200.
        if (mIsUp) {
          postRecoredRunnable();
        }
        mTotalFrameTime += frameTime;
      }
    }
  };

  private class FileWriterRunnable implements Runnable {
    public String mString = null;

    public FileWriterRunnable(String content) {
      mString = content;
    }

    @Override
    public void run() {
      if (mReportFile != null && !TextUtils.isEmpty(mString)) {
        try {
          // FileWriter opened in append mode adds each gesture's line after earlier ones; a write
          // failure is only printed and the line is lost.
          mBufferedWriter = new BufferedWriter(new FileWriter(mReportFile, true));
          mBufferedWriter.write(mString);
          mBufferedWriter.flush();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          try {
            if (mBufferedWriter != null) {
              mBufferedWriter.close();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  private Handler mHandler = new Handler(Looper.getMainLooper());

  private StringBuilder mTotalCountStringBuilder = new StringBuilder();

  private Runnable mRecordRunnable = () -> {
    // With no measured frames nothing is written, and the buffers stay until the next down clears
    // them.
    if (mTotalFrameTime == 0) {
      return;
    }
    int strLen;
    // Any gap of 70 or more grades Fail, no gap above 30 grades Pass, otherwise Warning; e.g. gaps
    // 20, 40, 80 give total 140, ">30:2|0.857", ">70:1|0.571" and Fail.
    if (mOver70msCount > 0) {
      mTotalCountStringBuilder.append("Fail,");
    } else if (mOver70msCount == 0 && mOver30msCount == 0) {
      mTotalCountStringBuilder.append("Pass,");
    } else {
      mTotalCountStringBuilder.append("Warning,");
    }
    mTotalCountStringBuilder.append(">30:").append(mOver30msCount).append("|").append(mOver30ms / (float) mTotalFrameTime).append(",");
    mTotalCountStringBuilder.append(">70:").append(mOver70msCount).append("|").append(mOver70ms / (float) mTotalFrameTime).append(",");
    // The summary goes after the first comma, just after the time stamp, so "t,down,16,up,17,"
    // becomes "t,Pass,>30:0|0.0,>70:0|0.0,down,16,up,17,".
    strLen = mStringBuilder.indexOf(",") + 1;
    mStringBuilder.insert(strLen, mTotalCountStringBuilder.toString());

    // Drops the trailing comma left by the last appended gap before the line break.
    mStringBuilder.deleteCharAt(mStringBuilder.length() - 1);
    mStringBuilder.append("\r\n");
    String strResult = mStringBuilder.toString();
    if (!TextUtils.isEmpty(strResult)) {
      Log.d("Launcher_FpsReporter", strResult);
      if (mReportFile != null) {
        AsyncTaskExecutorHelper.DEBUG_EXECUTOR.execute(new FileWriterRunnable(strResult));
      }
    }
    // Clearing the anchor stops further frames from being recorded until the next down sets
    // mIsDown again.
    mLastFrameStartTime = -1L;
    mStringBuilder.delete(0, mStringBuilder.length());
  };

  /**
   * Ensures the report file and its parent directory exist; if creation fails mReportFile is null
   * and reports go to the log only.
   */
  private FpsReporter() {
    mReportFile = new File("/sdcard/home_fps_reporter.csv");
    if (!mReportFile.exists()) {
      try {
        File parentFor = mReportFile.getParentFile();
        if (!parentFor.exists()) {
          parentFor.mkdirs();
        }
        mReportFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
        mReportFile = null;
      }
    }
  }

  /**
   * Double-checked locking on the volatile field builds at most one instance even with concurrent
   * first calls.
   */
  public static FpsReporter getInstance() {
    if (sInstance == null) {
      synchronized (FpsReporter.class) {
        if (sInstance == null) {
          sInstance = new FpsReporter();
        }
      }
    }
    return sInstance;
  }

  /**
   * Removing before posting keeps a single pending record task, restarting its 200 delay on each
   * call.
   */
  private void postRecoredRunnable() {
    mHandler.removeCallbacks(mRecordRunnable);
    mHandler.postDelayed(mRecordRunnable, 200L);
  }

  /**
   * Cancels any pending record from the previous gesture so its half-built line is discarded, not
   * written.
   */
  public void onTouchDown() {
    mHandler.removeCallbacks(mRecordRunnable);
    mStringBuilder.delete(0, mStringBuilder.length());
    mTotalCountStringBuilder.delete(0, mTotalCountStringBuilder.length());
    mIsUp = false;
    mIsDown = true;
    mLastFrameStartTime = -1L;
    mOver30msCount = 0;
    mOver30ms = 0;
    mOver70msCount = 0;
    mOver70ms = 0;
    mTotalFrameTime = 0;
    mStringBuilder.append(mDateFormat.format(new Date())).append(",");
    mStringBuilder.append("down,");
  }

  /**
   * ACTION_CANCEL also lands here, so an interrupted gesture is still graded and written.
   */
  public void onTouchUp() {
    postRecoredRunnable();
    mIsUp = true;
    mIsDown = false;
    mStringBuilder.append("up,");
  }

  /**
   * Registers the frame observer, then recreates the report file empty so each monitoring session
   * starts a fresh file.
   */
  public void startMonitor() {
    UIThreadMonitor.getMonitor().addObserver(mLooperObserver);

    if (mReportFile != null && mReportFile.exists()) {
      mReportFile.delete();
      try {
        mReportFile.createNewFile();
      } catch (IOException e) {
        mReportFile = null;
        e.printStackTrace();
      }
    }
  }

  public void stopMonitor() {
    UIThreadMonitor.getMonitor().removeObserver(mLooperObserver);
  }
}
