/*
 * Adjusts frame and animation timing in an app process during flings, when configuration enables
 * it for that package. initialize sets mEnable from system properties, an xml string array and a
 * Settings.System JSON value. The other public methods act only when isPreRenderScrollOptEnable
 * holds, which also requires the calling thread's id to equal the process id. setMotionType and
 * setFlingFlag track touch state and flinging OverScroller instances, and a fling counts only
 * after ACTION_UP while some scroller flings. During a fling, frame times keep a minimum spacing,
 * animation times advance at least one frame interval per frame, and extra frame messages are
 * posted between vsyncs.
 */
package android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemProperties;
import android.os.Trace;
import android.provider.Settings;
import android.util.ArraySet;
import android.util.Log;
import android.util.MiuiScrollOptimizerStub;
import android.view.animation.ChoreographerInjectorStub;
import android.widget.OverScroller;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreRenderScrollOptimizerImpl implements PreRenderScrollOptimizerStub {
    private static final String TAG = "MI-PreRender";
    private static final String DEBUG_PROP = "debug.mi.prerender.scrollopt";
    private static final boolean DEBUG_ENABLE = SystemProperties.getBoolean(DEBUG_PROP, false);

    private static final String QCOM_SCROLL_OPT_PROP = "ro.vendor.perf.scroll_opt";
    /**
     * If either vendor scroll-optimization property is on, initialize leaves the feature off, as
     * it also does unless persist.sys.mi.prerender is true.
     */
    private static final boolean sQcomScrollOptPropEnable = SystemProperties.getBoolean(
            QCOM_SCROLL_OPT_PROP, false);
    private static final String MTK_SCROLL_OPT_PROP = "vendor.boostfwk.frameprefetcher";
    private static final String ENABLE_MTK_SCROLL_OPT = "1";
    private static final boolean sMtkScrollOptPropEnable = ENABLE_MTK_SCROLL_OPT.equals(
            SystemProperties.get(MTK_SCROLL_OPT_PROP));
    private static final String MI_PRE_RENDER_SCROLL_OPT_PROP = "persist.sys.mi.prerender";
    private static final boolean sPreRenderScrollOptPropEnable = SystemProperties.getBoolean(
            MI_PRE_RENDER_SCROLL_OPT_PROP, false);

    /**
     * The value is in nanoseconds (2,000,000 ns = 2 ms), the unit of the frame and vsync times it
     * is compared with.
     */
    private static final long MIN_FRAME_INTERVAL_MS = 2000000; // 2 millisecond
    private static final String CLOUD_PRERENDER_SCROLLOPT_EXTRA_BUFFER_LIST = "prerender_scrollopt_extra_buffer_list";

    private static final int ACTION_DOWN = 0;
    private static final int ACTION_UP = 1;
    /**
     * Set only in initialize, so every gated method does nothing before initialize runs.
     */
    private boolean mEnable = false;
    private boolean mIsInitialized = false;
    private boolean mCloudFeatureEnable = false;

    private String mPackageName;
    private boolean shouldUpdateAnimTime = false;
    /**
     * Last animation time handed out during a fling, in ms; 0 means not yet seeded, which reset
     * restores at each fling start.
     */
    private long mAdjustedLastAnimTime;
    private int mMotionType = -1;
    private int mFlingState = 0;
    /**
     * Weak references to the scrollers currently flinging; cleared on each ACTION_DOWN.
     */
    private final ArraySet<WeakReference<OverScroller>> mScrollerStateSet = new ArraySet<>();

    /**
     * On Android the main thread's tid equals the process id, so this also identifies the main
     * thread.
     */
    private int mMainThreadId = -1;

    /**
     * Buffer counts from the cloud JSON and the xml list; -1 means this package has no entry, and
     * a cloud entry takes precedence.
     */
    private int mExtraDequeuedBufferCloudData = -1;
    private int mExtraDequeuedBufferXmlData = -1;
    private static final int MSG_SCROLL_OPT_DO_FRAME = 102;

    private long mVsyncTime = -1L;

    public void initialize(Context context) {
        if (mIsInitialized)
            return;
        // The flag is set before any check, so a second call returns early even when the first
        // call left the feature off.
        mIsInitialized = true;
        if (sQcomScrollOptPropEnable || sMtkScrollOptPropEnable
                || !sPreRenderScrollOptPropEnable) {
            return;
        }

        if (Process.myUid() == Process.SYSTEM_UID || context == null)
            return;
        mPackageName = context.getPackageName();
        mMainThreadId = Process.myPid();
        parseConfigurationData(context);
        // A cloud buffer entry for this package makes the cloud featureEnable flag decide;
        // otherwise the feature is on only when the xml list has an entry for this package.
        mEnable = mExtraDequeuedBufferCloudData != -1 ? mCloudFeatureEnable
                : mExtraDequeuedBufferXmlData != -1;

        if (DEBUG_ENABLE)
            Log.d(TAG, "initialize, mEnable: " + mEnable + " packageName: "
                    + mPackageName
                    + " extraBuffer: "
                    + (mExtraDequeuedBufferCloudData != -1 ? mExtraDequeuedBufferCloudData
                            : mExtraDequeuedBufferXmlData > 0 ? mExtraDequeuedBufferXmlData
                                    : "null"));
    }

    private void traceMessage(String msg) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, msg);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * parse configuration data from xml and cloud control
     * 
     * @param context The context
     *         example of cloud control data
     *         "item": [
     *         {
     *         "name": "com.ss.android.lark",
     *         "buffer": "2"
     *         }
     *         ],
     *         "featureEnable": "true"
     */
    private void parseConfigurationData(Context context) {
        // the configuration data from xml value
        try {
            // string array resource of "package,buffer" entries
            String[] config = context.getResources()
                    .getStringArray(285409550);
            // get target package arrays by xml file
            if (config == null || config.length == 0) {
                Log.e(TAG, "init xml whiteList failed");
            }
            // Each entry is split as package,buffer and the last one naming this package wins; a
            // malformed entry throws, ending the loop in the catch below.
            for (String item : config) {
                String[] strs = item.split(",");
                if (mPackageName.equals(strs[0])) {
                    mExtraDequeuedBufferXmlData = Integer.parseInt(strs[1]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // the configuration data from cloud control
        try {
            String cloudData = Settings.System.getString(context.getContentResolver(),
                    CLOUD_PRERENDER_SCROLLOPT_EXTRA_BUFFER_LIST);
            if (cloudData == null || "".equals(cloudData)) {
                Log.e(TAG, "init cloud whiteList failed");
                return;
            }
            JSONObject json = new JSONObject(cloudData);
            // A missing item array or featureEnable key throws before any item is read, so the
            // cloud buffer stays -1 and the xml entry decides mEnable.
            JSONArray jsonArray = json.getJSONArray("item");
            mCloudFeatureEnable = json.getBoolean("featureEnable");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (mPackageName.equals(item.getString("name"))) {
                    mExtraDequeuedBufferCloudData = item.getInt("buffer");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * extra buffer ScrollOpt enable or not
     *
     * @return boolean
     */
    public boolean isPreRenderScrollOptEnable() {
        return mEnable && Process.myTid() == mMainThreadId;
    }

    /**
     * is fling status or not
     *
     * @return boolean
     */
    private boolean isFling() {
        // mFlingState 1 means some scroller flings; mMotionType 1 is ACTION_UP, so a fling still
        // under the finger does not count.
        return mFlingState == 1 && mMotionType == 1;
    }

    public void setMotionType(int motionType) {
        if (!isPreRenderScrollOptEnable())
            return;
        mMotionType = motionType;
        // Flings from before this touch are forgotten; mFlingState itself changes only at the next
        // setFlingFlag.
        if (mMotionType == ACTION_DOWN) {
            mScrollerStateSet.clear();
        }
    }

    /***************************** Fling ScrollerOpt *****************************/
    public void setFlingFlag(int flingFlag, OverScroller scrollerInstance) {
        // A flingFlag of 1 starts a fling for scrollerInstance and any other value ends it; a
        // negative value is only logged, then handled as an end.
        if (!isPreRenderScrollOptEnable())
            return;
        if (flingFlag < 0) {
            Log.w(TAG, "Fling quit for unknown");
        }

        // get old scroller's WeakReference
        WeakReference<OverScroller> oldScroller = null;
        for (int i = 0; i < mScrollerStateSet.size(); i++) {
            WeakReference<OverScroller> item = mScrollerStateSet.valueAt(i);
            if (item.get() == scrollerInstance) {
                oldScroller = item;
                break;
            }
        }

        String flingInfo = "Fling End";
        if (flingFlag == 1) {
            flingInfo = "Fling Start";
            // Zeroing mAdjustedLastAnimTime makes the first updateAnimationTimeMillis call of this
            // fling reseed from the real time.
            reset();
            if (oldScroller == null) {
                mScrollerStateSet.add(new WeakReference<>(scrollerInstance));
            }
            // Example: cloud buffer 2 passes 2; no cloud entry and xml 3 passes 3; a cloud value
            // of 0 skips the call even when the xml list has a count.
            int bufferCount = -1;
            if (mExtraDequeuedBufferCloudData != -1) {
                bufferCount = mExtraDequeuedBufferCloudData;
            } else if (mExtraDequeuedBufferXmlData > 0) {
                bufferCount = mExtraDequeuedBufferXmlData;
            }
            if (bufferCount > 0) {
                ChoreographerInjectorStub.getInstance().setFlingStart(bufferCount);
            }
            if (mFlingState == flingFlag) {
                Log.w(TAG, "concurrent fling");
            }
        } else {
            // remove old scroller when fling end.
            if (oldScroller != null) {
                mScrollerStateSet.remove(oldScroller);
            }
        }
        // With two scrollers flinging, ending one leaves the other in the set and the state stays
        // 1; only an empty set takes the passed flag.
        mFlingState = mScrollerStateSet.isEmpty() ? flingFlag : 1;

        if (DEBUG_ENABLE) {
            flingInfo += ", " + Integer.toHexString(System.identityHashCode(scrollerInstance));
            Log.d(TAG, flingInfo);
            traceMessage(flingInfo);
        }
    }

    private void reset() {
        if (!isPreRenderScrollOptEnable())
            return;
        mAdjustedLastAnimTime = 0;
    }

    public void markDoFrameBegin() {
        if (!isPreRenderScrollOptEnable())
            return;
        shouldUpdateAnimTime = true;
    }

    public void setVsyncTime(long vsyncTime) {
        if (!isPreRenderScrollOptEnable())
            return;
        mVsyncTime = vsyncTime;
    }

    public void skipExtraFrame(Handler uiHandler) {
        if (!isPreRenderScrollOptEnable())
            return;
        // Drops any extra-frame message posted by tryInsertExtraFrame that has not run yet.
        if (uiHandler.hasMessages(MSG_SCROLL_OPT_DO_FRAME)) {
            uiHandler.removeMessages(MSG_SCROLL_OPT_DO_FRAME);
            if (DEBUG_ENABLE)
                traceMessage("remove MSG_SCROLL_OPT_DO_FRAME messages");
        }
    }

    public long adjustFrameTimeResult(long frameTimeNanos, long lastFrameTimeNanos,
            long nowTime) {
        if (!isPreRenderScrollOptEnable()) {
            return frameTimeNanos;
        }

        // Example: last frame 100,000,000 ns and frame 101,000,000 give a minimum of 102,000,000;
        // now 101,500,000 yields 102,000,000, and now 103,000,000 yields 103,000,000.
        if (isFling()) {
            // keep the frame time at least MIN_FRAME_INTERVAL_MS after the last frame,
            // using the current time if it is later
            long minFrameTime = lastFrameTimeNanos + MIN_FRAME_INTERVAL_MS;
            if (frameTimeNanos < minFrameTime) {
                frameTimeNanos = nowTime >= minFrameTime ? nowTime : minFrameTime;
                if (DEBUG_ENABLE)
                    traceMessage("do frameTimeNano adjustment");
            }
        }
        return frameTimeNanos;
    }

    public void tryInsertExtraFrame(Handler uiHandler) {
        if (!isPreRenderScrollOptEnable())
            return;
        if (isFling()) {
            long frameInterval = MiuiScrollOptimizerStub.getFrameInterval();
            // vsyncOffset is the time since the latest vsync and offset the time left to the next
            // one: with a 16,000,000 ns interval, 31,000,000 ns after mVsyncTime gives 15,000,000
            // and 1,000,000, so the frame is skipped; 20,000,000 gives 4,000,000 and 12,000,000,
            // so it is sent.
            long vsyncOffset = (System.nanoTime() - mVsyncTime) % frameInterval;
            long offset = (Math.abs(vsyncOffset - frameInterval));
            // skip sending the extra frame message if the next vsync is closer than
            // MIN_FRAME_INTERVAL_MS
            if (vsyncOffset >= offset && offset < MIN_FRAME_INTERVAL_MS) {
                if (DEBUG_ENABLE)
                    traceMessage("skip Insert Extra Frame");
                return;
            }

            // A time of 0 queues the message ahead of any with later times, and being asynchronous
            // lets it pass synchronization barriers.
            if (ChoreographerInjectorStub.getInstance().hasAvailableBuffers(0)) {
                Message msg = uiHandler.obtainMessage(MSG_SCROLL_OPT_DO_FRAME);
                msg.setAsynchronous(true);
                uiHandler.sendMessageAtTime(msg, 0);
            }
        }
    }

    public long updateAnimationTimeMillis(long animationTimeMillis) {
        if (!isPreRenderScrollOptEnable())
            return animationTimeMillis;
        if (isFling()) {
            long curFrameTime = animationTimeMillis;
            // Integer division truncates, so a 16,666,666 ns interval gives 16 ms.
            long frameIntervalMs = MiuiScrollOptimizerStub.getFrameInterval() / 1000000;
            long lastFrameTimeMs = mAdjustedLastAnimTime + frameIntervalMs;
            // Example with 16 ms: the first call seeds 1,000; after markDoFrameBegin a real 1,010
            // becomes 1,016; later in that frame 1,020 still returns 1,016, while 1,040 moves it
            // to 1,040.
            if (mAdjustedLastAnimTime == 0) {
                mAdjustedLastAnimTime = curFrameTime;
                shouldUpdateAnimTime = false;
            } else {
                if (shouldUpdateAnimTime) {
                    // on a new frame, advance at least one frame interval past the last
                    // adjusted time
                    if (curFrameTime >= lastFrameTimeMs) {
                        mAdjustedLastAnimTime = curFrameTime;
                    } else {
                        mAdjustedLastAnimTime = lastFrameTimeMs;
                    }
                    shouldUpdateAnimTime = false;
                } else {
                    if (curFrameTime > lastFrameTimeMs) {
                        mAdjustedLastAnimTime = curFrameTime;
                    }
                }
            }
            animationTimeMillis = mAdjustedLastAnimTime;
        }

        return animationTimeMillis;
    }
}
