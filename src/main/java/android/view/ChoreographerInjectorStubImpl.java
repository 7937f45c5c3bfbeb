/*
 * Holds choreographer hooks for three features: skipping animation and traversal callbacks in
 * background windows with no surfaces, planning cached-buffer frames by posting an asynchronous
 * message after short frames, and raising a BLASTBufferQueue's dequeued-buffer limit after frames
 * drop at the end of a drag. Surface state is process-wide static data, updated through
 * onSurfaceCountChanged and read by disableAnimation together with the ViewRootImpl last passed to
 * updateViewRootImpl. Each DynamicBufferInfoStubImpl marks itself as current when reset runs, and
 * setIsPageScroll, setFlingStart and hasAvailableBuffers forward to that current instance.
 * Buffer-queue calls go through reflection, and each feature is switched on by system properties
 * read when the class loads.
 */
package android.view;

import android.app.ActivityThreadImpl;
import android.graphics.BLASTBufferQueue;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.Trace;
import android.util.Slog;
import android.view.animation.ChoreographerInjectorStub;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import miui.util.ReflectionUtils;

public class ChoreographerInjectorStubImpl implements ChoreographerInjectorStub {
    private static final String TAG = "ChoreographerInjector";
    private static final String PROP_MIUI_OPTIMIZATION = "persist.sys.miui_optimization";

    /**
     * Static but reassigned by every constructor, so creating a new instance forgets the
     * previously tracked view root.
     */
    private static WeakReference<ViewRootImpl> mCurrentViewRootImpl;

    /**
     * The surface count starts at UNINIT_SURFACE_STATE (-1), becomes 0 on the first change, and
     * returns to -1 only through resetSurfaceCount.
     */
    private static final int NO_SURFACE_STATE = 0;
    private static final int UNINIT_SURFACE_STATE = -1;

    private static boolean sDisableBgAnimate =
            SystemProperties.getBoolean("persist.sys.disable_bganimate", false);

    /**
     * Negated property lookup whose default is false exactly when ro.miui.cts is "1". With the
     * optimization property unset and ro.miui.cts "1", this is true; with the property set to
     * true, it is false.
     */
    private static boolean sCtsModeEnable =
            !SystemProperties.getBoolean(PROP_MIUI_OPTIMIZATION, !"1".equals(SystemProperties.get("ro.miui.cts")));

    private static final boolean CACHE_BUFFER_ENABLE =
            SystemProperties.getBoolean("persist.sys.cachebuffer.enable", false);

    private static final boolean CACHE_BUFFER_DEBUG =
            SystemProperties.getBoolean("persist.sys.cachebuffer.debug", false);

    /**
     * Message code for the frame-caching request that cacheBufferIfNeeded queues on the caller's
     * handler.
     */
    private static final int MSG_CACHE_BUFFER_DO_FRAME = 100;

    /**
     * A drag must have more than this many moves, so at least four, to count as fling-like.
     */
    private static final int CONTINUOUS_MOVE_COUNT_MIN = 3;

    /**
     * Qualifying drop reports are counted, and the limit is raised only once the count exceeds
     * this value, that is, on the third report.
     */
    private static final int MIN_NUM_OF_TIMES_TO_DROP_FRAME = 2;

    /**
     * The smallest drop count that yields a buffer adjustment; see getNumOfAdjustBuffers.
     */
    private static final int MIN_NUM_TO_DROP_FRAME = 3;

    private static int sSurfaceCount = UNINIT_SURFACE_STATE;
    public static boolean sHasSurface = false;

    /**
     * Fractions of the frame interval: a frame shorter than one quarter is delayed, one of three
     * quarters or more stops caching, and an eighth of the interval is the delay.
     */
    private static final double DO_FRAME_LOWER_THRESHOLD = 1.0 * 1 / 4;

    private static final double DO_FRAME_UPPER_THRESHOLD = 1.0 * 3 / 4;

    private static final double RATIO_TO_DELAY = 1.0 * 1 / 8;

    /**
     * Frames still to be cached; each queued message uses one.
     */
    private int mBufferNumPlanningToCache = 0;

    /**
     * Number of upcoming cacheBufferIfNeeded calls to skip before caching resumes.
     */
    private int mDelayCachingTimes = 0;

    /**
     * Read through isDoFrameOptEnabled; set by windowFocusChanged.
     */
    private boolean mDoFrameOpt = false;

    private static final boolean MI_PRE_RENDER_SCROLL_OPT_PROP =
            SystemProperties.getBoolean("persist.sys.mi.prerender", false);

    /**
     * Upper bound on extra dequeued buffers. At 0, with prerender also off, no
     * DynamicBufferInfoStubImpl is created.
     */
    private static final int MAX_NUM_TO_ADJUST =
            SystemProperties.getInt("persist.sys.dynamicbuffer.max_adjust_num", 0);

    private Method mNeedSurfaceMethod;

    private WeakReference<DynamicBufferInfoStubImpl> mCurrentDynamicBufferInfo;

    /**
     * When needSurface cannot be found, background-animation disabling is turned off, so
     * disableAnimation never invokes a null Method.
     */
    ChoreographerInjectorStubImpl() {
        mCurrentViewRootImpl = new WeakReference<>(null);
        mNeedSurfaceMethod = ReflectionUtils.tryFindMethodBestMatch(ViewRootImpl.class, "needSurface");

        if (mNeedSurfaceMethod == null) {
            sDisableBgAnimate = false;
        }
    }

    @Override
    public boolean getsHasSurface() {
        return sHasSurface;
    }

    @Override
    public void updateViewRootImpl(ViewRootImpl viewRootImpl) {
        mCurrentViewRootImpl = new WeakReference<>(viewRootImpl);
    }

    /**
     * Returns true when the choreographer is to skip this callback. That needs the feature on, no
     * live surface, a disabled package, compatibility mode off and a view root that reports it
     * needs no surface.
     */
    public boolean disableAnimation(int callbackType) {
        // sSurfaceCount <= 0 includes the uninitialized value -1, so a process that has never
        // reported a surface also qualifies.
        if (sDisableBgAnimate && sSurfaceCount <= 0 && ActivityThreadImpl.isDisablePackage() && !sCtsModeEnable) {
            ViewRootImpl viewRoot = mCurrentViewRootImpl.get();
            if (viewRoot == null) {
                return false;
            }
            boolean needSurface;
            try {
                // A reflection failure returns false, so the callback runs as usual.
                needSurface = (boolean) mNeedSurfaceMethod.invoke(viewRoot);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (!needSurface) {
                if (callbackType == Choreographer.CALLBACK_ANIMATION) {
                    return true;
                } else if (callbackType == Choreographer.CALLBACK_TRAVERSAL && viewRoot.mTraversalScheduled) {
                    viewRoot.unscheduleTraversals();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onSurfaceCountChanged(boolean isIncrease) {
        if (sSurfaceCount == UNINIT_SURFACE_STATE) {
            sSurfaceCount = NO_SURFACE_STATE;
        }

        if (isIncrease) {
            ++sSurfaceCount;
        } else {
            --sSurfaceCount;
        }

        // For example, starting from -1, one increase gives 1 and sHasSurface true; a decrease
        // then gives 0 and sHasSurface false.
        sHasSurface = (sSurfaceCount > 0);
    }

    @Override
    public void resetSurfaceCount() {
        if (sSurfaceCount == NO_SURFACE_STATE) {
            sSurfaceCount = UNINIT_SURFACE_STATE;
        }
    }

    /**
     * frameStartTime and doFrameEndTime must be in the same unit as frameIntervalNanos, because
     * their difference is compared with fractions of that interval.
     */
    public void cacheBufferIfNeeded(Handler handler, long frameStartTime, long doFrameEndTime, long frameIntervalNanos) {
        if (!(CACHE_BUFFER_ENABLE && mBufferNumPlanningToCache > 0)) {
            return;
        }

        if (mDelayCachingTimes > 0) {
            if (CACHE_BUFFER_DEBUG) {
                Slog.d(TAG, "Skipping: mDelayCachingTimes=" + mDelayCachingTimes);
            }
            --mDelayCachingTimes;
            return;
        }

        // At 60 Hz, with an interval of 16,666,666 ns, the upper cut-off is 12.5 ms and the lower
        // is about 4.17 ms. A 13 ms frame stops caching, an 8 ms frame queues the message
        // immediately, and a 3 ms frame queues it after a delay.
        long doFrameDuration = doFrameEndTime - frameStartTime;
        // A negative duration means the end time is before the start time; it is treated like an
        // over-long frame and clears the plan.
        if (doFrameDuration < 0 || doFrameDuration >= DO_FRAME_UPPER_THRESHOLD * frameIntervalNanos) {
            mBufferNumPlanningToCache = 0;
            if (CACHE_BUFFER_DEBUG)
                Slog.d(TAG, "Stop Caching: last doFrameDuration too long");
            return;
        }

        // At most one caching message is pending at a time; when one already exists, no buffer is
        // used up from the plan.
        if (!handler.hasMessages(MSG_CACHE_BUFFER_DO_FRAME)) {
            Message msg = handler.obtainMessage(MSG_CACHE_BUFFER_DO_FRAME);
            // Asynchronous, so it is not held back by a synchronization barrier on the handler's
            // looper.
            msg.setAsynchronous(true);

            // 短帧延迟一段时间后再发送，否则立即发送
            if (doFrameDuration < frameIntervalNanos * DO_FRAME_LOWER_THRESHOLD) {
                // Converts nanoseconds to milliseconds and truncates: 16,666,666 × 0.125 /
                // 1,000,000 = 2.08, so the delay is 2 ms.
                long delayTime = (long) (frameIntervalNanos * RATIO_TO_DELAY / 1000000);
                handler.sendMessageDelayed(msg, delayTime);
            } else {
                handler.sendMessageAtTime(msg, SystemClock.uptimeMillis());
            }

            if (CACHE_BUFFER_DEBUG) {
                Slog.d(TAG, "Caching-Buffer: mBufferNumPlanningToCache=" + mBufferNumPlanningToCache);
            }
            --mBufferNumPlanningToCache;
        } else {
            if (CACHE_BUFFER_DEBUG)
                Slog.d(TAG, "MSG_CACHE_BUFFER_DO_FRAME already exists");
        }
    }

    /**
     * packagename must be non-null because equals is called on it. Any focus event for another
     * package, or a focus loss, turns the option off.
     */
    public void windowFocusChanged(String packagename, boolean hasFocus) {
           if (packagename.equals("com.miui.notes") && hasFocus == true) {
               mDoFrameOpt = true;
           } else {
               mDoFrameOpt = false;
           }
    }

    public boolean isDoFrameOptEnabled(){
        return mDoFrameOpt;
    }

    /**
     * Does nothing until some DynamicBufferInfoStubImpl has run reset, or after the current one
     * has been garbage-collected.
     */
    public void setIsPageScroll(boolean isPageScroll) {
        DynamicBufferInfoStubImpl currentDynamicBufferInfo =  mCurrentDynamicBufferInfo != null ? mCurrentDynamicBufferInfo.get() : null;
        if (currentDynamicBufferInfo != null) {
            currentDynamicBufferInfo.setIsPageScroll(isPageScroll);
        }
    }

    @Override
    public void setFlingStart(int extraBuffer) {
        if(extraBuffer <= 0) {
            return ;
        }
        DynamicBufferInfoStubImpl currentDynamicBufferInfo = mCurrentDynamicBufferInfo !=null ? mCurrentDynamicBufferInfo.get() :null;
        if(currentDynamicBufferInfo != null){
            currentDynamicBufferInfo.setFlingStart(extraBuffer);
        }
    }

    @Override
    public boolean hasAvailableBuffers(int front_listarray) {
         DynamicBufferInfoStubImpl currentDynamicBufferInfo = mCurrentDynamicBufferInfo !=null ? mCurrentDynamicBufferInfo.get() :null;
         if(currentDynamicBufferInfo != null){
            return currentDynamicBufferInfo.hasAvailableBuffers(front_listarray);
        }
        return false;
    }

    /**
     * Returns null when both dynamic-buffer adjustment and prerender are off, so callers must
     * handle a null result.
     */
    public DynamicBufferInfoStub creatDynamicBufferInfo(BLASTBufferQueue blastBufferQueue, DynamicBufferInfoStub.SetFrameDroppedCallback fanimateCallback) {
        if(MAX_NUM_TO_ADJUST == 0 && !MI_PRE_RENDER_SCROLL_OPT_PROP) {
            return null;
        }
        return new DynamicBufferInfoStubImpl(blastBufferQueue,fanimateCallback);
    }

    /**
     * Tracks one window's touch gesture and drop reports against its BLASTBufferQueue. A drag that
     * ends after enough moves arms the frame-dropped callback through
     * addFrameDroppedCallbackIfNeeded, and each drop report may raise the queue's dequeued-buffer
     * limit.
     */
    public class DynamicBufferInfoStubImpl implements DynamicBufferInfoStub {
        private int mContinuousActionMoveCount = 0;
        private int mLastMotionEventType = -1;
        private int mLastAdjustedMaxDequeuedBuffers = 0;
        private boolean mNeedSetFrameDroppedCallback = false;
        private boolean mNeedResetFrameDroppedCallback = false;
        private boolean mIsPageScroll = false;
        private int mNumOfTimesToDropFrames = 0;
        private boolean mNumSetDequeuedBuffer = false;

        private BLASTBufferQueue mBlastBufferQueue = null;
        private SetFrameDroppedCallback mSetFrameDroppedCallback = null;

        public DynamicBufferInfoStubImpl(BLASTBufferQueue blastBufferQueue,SetFrameDroppedCallback fanimateCallback) {
            mBlastBufferQueue = blastBufferQueue;
            mSetFrameDroppedCallback = fanimateCallback;
        }

        public void finishInputEvent(InputEvent e) {
            analyzeMotionInfo(e);
        }

        /**
         * For example, DOWN, MOVE ×4, UP: DOWN resets the state, the moves bring the count to 4,
         * and UP follows a MOVE with 4 > 3, so the callback is armed unless page scroll was set.
         */
        public void analyzeMotionInfo(InputEvent e) {
            if(!(e instanceof MotionEvent)) {
                return;
            }
            MotionEvent motionEvent = (MotionEvent)e;
            // getAction is not masked, so pointer down or up events that carry a pointer index
            // fall into the default branch and reset the state.
            int actionMask = motionEvent.getAction();
            switch(actionMask) {
                case MotionEvent.ACTION_MOVE:
                    mContinuousActionMoveCount++;
                    break;
                case MotionEvent.ACTION_UP:
                    if(mLastMotionEventType == MotionEvent.ACTION_MOVE
                            && !mIsPageScroll
                            && mContinuousActionMoveCount > CONTINUOUS_MOVE_COUNT_MIN) {
                        mNeedSetFrameDroppedCallback = true ;
                    }
                    mContinuousActionMoveCount = 0;
                    break;
                default:
                     // Any other action, including ACTION_DOWN and ACTION_CANCEL, clears the
                     // gesture state and makes this instance the current one.
                     reset();
                    break;
            }

            mLastMotionEventType = actionMask ;
        }

        public void setIsPageScroll(boolean isPageScroll) {
           mIsPageScroll = isPageScroll;
        }

        /**
         * Only the first call per instance reaches the queue; the flag is set once the attempt is
         * made, so later calls return early.
         */
        public void setFlingStart(int extraBuffer) {
            if (mNumSetDequeuedBuffer) {
                return;
            }
            if(mBlastBufferQueue != null) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "add extra dequeue buffer");
                ReflectionUtils.tryCallMethod(mBlastBufferQueue, "adjustMaxDequeuedBufferCount", Boolean.class, extraBuffer);
                mNumSetDequeuedBuffer = true;
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }

        public boolean hasAvailableBuffers(int front_listarray) {
            if(mBlastBufferQueue != null) {
                // A missing method or a non-true result counts as no available buffers.
                return Boolean.TRUE.equals(ReflectionUtils.tryCallMethod(mBlastBufferQueue, "hasAvailableBuffers", Boolean.class, front_listarray).get());
            }
            return false;
        }

        /**
         * Returns dropCount − 2, capped at MAX_NUM_TO_ADJUST. For example, 3 gives 1 and 4 gives
         * 2, while anything below 3 gives 0.
         */
        private int getNumOfAdjustBuffers(int dropCount) {
            if (dropCount < MIN_NUM_TO_DROP_FRAME) {
                return 0;
            }

            return Math.min(dropCount - MIN_NUM_TO_DROP_FRAME + 1, MAX_NUM_TO_ADJUST);
        }

        /**
         * The limit only ever grows, and the queue receives just the difference from the last
         * successful adjustment.
         */
        public void adjustMaxDequeuedBufferCountIfNeeded(int dropCount) {
            if(mBlastBufferQueue != null) {
                int currentAdjustNum = getNumOfAdjustBuffers(dropCount);
                // Reports that would not raise the adjustment are not counted toward the
                // threshold.
                if(currentAdjustNum <= mLastAdjustedMaxDequeuedBuffers ){
                    return;
                }

                // With MAX_NUM_TO_ADJUST of 2 and three reports of 4 drops each, the first two
                // only count. The third asks for +2, and if that succeeds, 2 is recorded; later
                // reports return early.
                mNumOfTimesToDropFrames++;
                if (mNumOfTimesToDropFrames > MIN_NUM_OF_TIMES_TO_DROP_FRAME) {
                    boolean isSuc = Boolean.TRUE.equals(ReflectionUtils.tryCallMethod(mBlastBufferQueue, "adjustMaxDequeuedBufferCount", Boolean.class, currentAdjustNum - mLastAdjustedMaxDequeuedBuffers).get());
                    if(isSuc){
                        mLastAdjustedMaxDequeuedBuffers = currentAdjustNum;
                    }
                }
            }
        }

        /**
         * Registers the callback once per armed gesture, and only while the limit is below
         * MAX_NUM_TO_ADJUST. The callback re-arms the flag after each report, so another call can
         * register it again.
         */
        public void addFrameDroppedCallbackIfNeeded() {
            if(mSetFrameDroppedCallback != null
                && mNeedSetFrameDroppedCallback
                && mLastAdjustedMaxDequeuedBuffers < MAX_NUM_TO_ADJUST) {
                mSetFrameDroppedCallback.onSetFrameDroppedCallback(dropCount -> {
                        adjustMaxDequeuedBufferCountIfNeeded(dropCount);
                    mNeedSetFrameDroppedCallback = true;
                });
                mNeedSetFrameDroppedCallback = false;
                mNeedResetFrameDroppedCallback = true;
            }
        }

         /**
          * Unregisters the frame-dropped callback only if this instance registered one, and makes
          * this instance the target of the outer forwarding methods.
          */
         public void reset() {
             mCurrentDynamicBufferInfo = new WeakReference<>(this);
             mIsPageScroll = false ;
             mContinuousActionMoveCount = 0;
             mNeedSetFrameDroppedCallback = false;
             if(mSetFrameDroppedCallback != null && mNeedResetFrameDroppedCallback) {
                mSetFrameDroppedCallback.onSetFrameDroppedCallback(null);
                mNeedResetFrameDroppedCallback = false ;
            }
         }

         /**
          * Drops the callback reference after unregistering it, so later reset or add calls cannot
          * reach it. The outer weak reference to this instance is left as it is.
          */
         public void destroy() {
            if(mSetFrameDroppedCallback != null && mNeedResetFrameDroppedCallback) {
                mSetFrameDroppedCallback.onSetFrameDroppedCallback(null);
            }
            mSetFrameDroppedCallback = null ;
         }
    }
}
