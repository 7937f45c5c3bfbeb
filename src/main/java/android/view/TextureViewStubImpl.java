/*
 * Lets a SurfaceTexture frame-available listener run ahead of its usual callback by predicting, at
 * each reported frame start, whether the producer has queued or is about to queue the next buffer.
 * addFrameQueuedTime and addFrameAcquiredTime record buffer queue and acquire times, and keep a
 * two-sample running mean of the producer's queue interval. ChoreographerInfoStubImpl forwards
 * each frame start to recordDoFrameStart, which walks the static list of enabled instances and
 * calls onFrameAvailableInAdvanceIfNeeded. When that judges a frame Ready or PredictReady, it
 * calls the listener and drops pending what-0 messages from the frame-available handler. Instances
 * join the list in init and leave it only through release.
 */
package android.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.Trace;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class TextureViewStubImpl extends TextureViewStub {

    private static final String TAG = "TextureViewStubImpl";

    /**
     * Read once when the class loads; when the property is false or unset, init never enables any
     * instance.
     */
    private static final boolean OPTIMIZATION_ENABLE = SystemProperties.getBoolean("persist.sys.textureview_optimization.enable", false);

    /**
     * Divisor for tolerances: getReasonableNanos allows a third of an interval.
     */
    private static final long MAX_REASONABLE_NUM = 3;
    /**
     * Two-millisecond floor for tolerances, and also the smallest queue delta accepted as a
     * sample.
     */
    private static final long MAX_REASONABLE_NANOS = Duration.ofMillis(2).toNanos();

    /**
     * Number of queue-interval samples averaged, and also the number of consecutive outliers
     * tolerated before the samples are replaced.
     */
    private static final int TRACK_QUEUE_LENGTH = 2;
    /**
     * Enabled instances, walked by recordDoFrameStart; an entry stays until release removes it,
     * and the list keeps the instance reachable until then.
     */
    private static final ArrayList<TextureViewStubImpl> sTextureViewStubs = new ArrayList<>();

    private static int sTraceUniqueId = 0;
    /**
     * The static counter makes each instance's trace counter name distinct, so several instances
     * can be traced side by side.
     */
    private final String mFrameReadinessTrace =
            "SurfaceTextureFrameReadiness-" + sTraceUniqueId++;

    /**
     * The ordinals 0 to 4 are the values written to the trace counter, so reordering the constants
     * changes what traces record.
     */
    private enum FrameReadiness {
        None,
        AlreadyAvailable,
        NotReady,
        Ready,
        PredictReady
    }

    private boolean mEnable = false;
    private SurfaceTexture.OnFrameAvailableListener mUpdateListener = null;
    private Handler mOnFrameAvailableHandler = null;

    private LinkedList<Long> mQueueIntervalTimeSamples = new LinkedList<>();
    /**
     * Mean of the stored queue deltas; it stays zero until two samples exist, which keeps
     * recordDoFrameStart from evaluating this instance.
     */
    private long mQueueIntervalNanos = 0L;

    private long mLastDoFrameStartTime = 0L;
    private long mLastFrameAvailableStartTime = 0L;
    /**
     * Queue time of the most recent buffer submitted with index 0.
     */
    private long mLastFrameAvailableQueuedTime = 0L;

    private long mCurrentFrameQueuedTime = 0L;
    private long mLastFrameQueuedTime = 0L;

    // Used to judge if buffers are correctly acquired late.
    private long mLastFrameAcquiredTime = 0L;
    // Used to judge if buffers need to be acquired in advanced.
    private long mNextExpectedFrameAcquiredTime = 0L;

    /**
     * Consecutive out-of-tolerance samples; any in-range sample resets it.
     */
    private int mSampleErrorLargeCount = 0;

    private FrameReadiness mLastFrameReadinessState = FrameReadiness.None;

    public static final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static final long getReasonableNanos(long intervalNanos) {
        // Example: a 16,666,666 ns interval yields 5,555,555 ns, while a 4,000,000 ns interval
        // yields 1,333,333, which is raised to the 2,000,000 floor.
        return Math.max(intervalNanos / MAX_REASONABLE_NUM, MAX_REASONABLE_NANOS);
    }

    public void init(Context context, SurfaceTexture.OnFrameAvailableListener updateListener) {
        // Any failed condition leaves mEnable false, so the recording methods return early and the
        // instance is never registered.
        if (!OPTIMIZATION_ENABLE || context == null || updateListener == null) {
            return;
        }

        // Only packages listed in the string array resource with this id are enabled.
        String[] pkgList =
                context.getResources().getStringArray(285409492);
        if (Arrays.asList(pkgList).contains(context.getPackageName())) {
            mUpdateListener = updateListener;
            sTextureViewStubs.add(this);
            mEnable = true;
        }
    }

    public static void recordDoFrameStart(long frameTimeNanos, long vsyncInterval) {
        // Frame starts reported from other threads are ignored entirely, including the time
        // bookkeeping.
        if (!isMainThread()) {
            return;
        }

        for (TextureViewStubImpl impl : sTextureViewStubs) {
            // Evaluation waits until the instance has a mean queue interval and a previous frame
            // start; the first frame start only records its time.
            if (impl.mQueueIntervalNanos != 0L && impl.mLastDoFrameStartTime != 0) {
                impl.onFrameAvailableInAdvanceIfNeeded(
                        frameTimeNanos - impl.mLastDoFrameStartTime, vsyncInterval);
            }
            impl.mLastDoFrameStartTime = frameTimeNanos;
        }
    }

    public void setOnFrameAvailableHandler(Handler handler) {
        mOnFrameAvailableHandler = handler;
    }

    public void setFrameAvailableStartTime(long frameAvailableStart) {
        mLastFrameAvailableStartTime = frameAvailableStart;
    }

    public void addFrameAcquiredTime(long acquiredTime) {
        // Invoked when a buffer has been acquired.
        if (!mEnable) {
            return;
        }
        // After a PredictReady notification, an acquire clears any what-0 message still pending on
        // the handler.
        if (mLastFrameReadinessState == FrameReadiness.PredictReady) {
            removeMessagesIfNeeded();
        }
        mLastFrameReadinessState = FrameReadiness.None;
        mLastFrameAcquiredTime = acquiredTime;
        // Setting the expected time to the acquire time restarts frameIsEarly's measure at zero;
        // it then grows with each frame start.
        mNextExpectedFrameAcquiredTime = acquiredTime;
    }

    public void addFrameQueuedTime(long curFrameQueuedTime, int index) {
        // Invoked when a buffer has been submitted.
        if (!mEnable) {
            return;
        }
        mLastFrameQueuedTime = mCurrentFrameQueuedTime;
        mCurrentFrameQueuedTime = curFrameQueuedTime;
        // Only index 0 updates the time that is compared against the acquire and frame-available
        // start times.
        if (index == 0) {
            mLastFrameAvailableQueuedTime = curFrameQueuedTime;
        }
        // The first submission has no predecessor, so it yields no sample.
        if (mLastFrameQueuedTime != 0L) {
            addQueueIntervalTimeSample(mCurrentFrameQueuedTime - mLastFrameQueuedTime);
        }
    }

    private void calculateQueueInterval() {
        if (mQueueIntervalTimeSamples.size() >= TRACK_QUEUE_LENGTH) {
            long queueSum = 0L;
            for (Long t : mQueueIntervalTimeSamples) {
                queueSum += t;
            }
            // Integer mean; for example, samples of 16,000,000 and 17,000,000 give 16,500,000.
            mQueueIntervalNanos = queueSum / mQueueIntervalTimeSamples.size();
        }
    }

    private void addQueueIntervalTimeSample(long delta) {
        // Deltas under 2 ms are discarded without touching the outlier count.
        if (delta < MAX_REASONABLE_NANOS) {
            return;
        }
        // The window is filled before any outlier filtering starts.
        if (mQueueIntervalTimeSamples.size() < TRACK_QUEUE_LENGTH) {
            mQueueIntervalTimeSamples.add(delta);
        } else if (mQueueIntervalNanos != 0L
                && java.lang.Math.abs(delta - mQueueIntervalNanos)
                        > getReasonableNanos(mQueueIntervalNanos)) {
            // With a 16,666,666 ns mean the tolerance is 5,555,555, so a delta of 33,333,333 is an
            // outlier and is dropped; only the third consecutive outlier restarts the window with
            // that delta alone.
            if (++mSampleErrorLargeCount > TRACK_QUEUE_LENGTH) {
                // The world has changed, we need to merge to the new interval.
                mQueueIntervalTimeSamples.clear();
                mQueueIntervalTimeSamples.add(delta);
                mSampleErrorLargeCount = 0;
            }
        } else {
            mSampleErrorLargeCount = 0;
            mQueueIntervalTimeSamples.add(delta);
            // Appending then polling keeps the window at two samples and drops the oldest.
            mQueueIntervalTimeSamples.poll();
        }
        // After a restart the window holds one sample, so the old mean stays until a second sample
        // arrives.
        calculateQueueInterval();
    }

    private boolean frameIsEarly(long queueInterval, long vsyncInterval) {
        // Time the consumer has advanced since the last acquire, accumulated by
        // onFrameAvailableInAdvanceIfNeeded.
        long expectToAvailableInterval = mNextExpectedFrameAcquiredTime - mLastFrameAcquiredTime;
        // Example: a 33,333,333 queue interval and a 16,666,666 vsync give a threshold of
        // 27,777,778; after one 16,666,666 frame the frame is early, and after two it is not.
        return expectToAvailableInterval < queueInterval - getReasonableNanos(vsyncInterval);
    }

    public FrameReadiness predictFrameIsReadyToBeAvailabled(long vsyncInterval) {
        // Projects the next queue time from the latest queue time plus the mean interval.
        long nextExpectedFrameQueuedTime = mCurrentFrameQueuedTime + mQueueIntervalNanos;
        // A projection lying more than the vsync tolerance in the past means the frame counts as
        // already there.
        if (nextExpectedFrameQueuedTime < System.nanoTime() - getReasonableNanos(vsyncInterval)) {
            return FrameReadiness.AlreadyAvailable;
        }
        if (frameIsEarly(mQueueIntervalNanos, vsyncInterval)) {
            /* The expected consumption time is short than submitted time's interval.
             * Late onFrameAvailable message should be removed.
             */
            return FrameReadiness.AlreadyAvailable;
        }
        return FrameReadiness.PredictReady;
    }

    public FrameReadiness frameIsReadyToBeAvailabled(long vsyncInterval) {
        // The latest index-0 buffer was queued before the last acquire, so it has been consumed
        // and the next one has to be predicted.
        if (mLastFrameAvailableQueuedTime < mLastFrameAcquiredTime) {
            return predictFrameIsReadyToBeAvailabled(vsyncInterval);
        }
        // The frame-available path already started after that buffer was queued.
        if (mLastFrameAvailableQueuedTime < mLastFrameAvailableStartTime) {
            return FrameReadiness.AlreadyAvailable;
        }
        // Despite the name, this uses only the latest single queue delta, not the mean.
        long queuedAverageInterval = mCurrentFrameQueuedTime - mLastFrameQueuedTime;
        if (frameIsEarly(queuedAverageInterval, vsyncInterval)) {
            return FrameReadiness.NotReady;
        }
        return FrameReadiness.Ready;
    }

    public void onFrameAvailableInAdvanceIfNeeded(long doFrameInterval, long vsyncInterval) {
        // Taking the larger value makes a late frame start count in full, and any frame start
        // count for at least one vsync.
        mNextExpectedFrameAcquiredTime += Math.max(doFrameInterval, vsyncInterval);

        // After no submission for more than twice the mean interval, the state returns to None, is
        // traced only if it changed, and the listener is not called.
        if (System.nanoTime() - mCurrentFrameQueuedTime > mQueueIntervalNanos * 2) {
            /* The long waiting means no new frame available now. Drop the onFrameAvailable message
             * in queue.
             */
            if (mLastFrameReadinessState != FrameReadiness.None) {
                mLastFrameReadinessState = FrameReadiness.None;
                Trace.traceCounter(
                        Trace.TRACE_TAG_VIEW,
                        mFrameReadinessTrace,
                        mLastFrameReadinessState.ordinal());
            }
            return;
        }

        FrameReadiness state = frameIsReadyToBeAvailabled(vsyncInterval);
        mLastFrameReadinessState = state;
        Trace.traceCounter(Trace.TRACE_TAG_VIEW, mFrameReadinessTrace, state.ordinal());
        // The listener is passed null rather than a SurfaceTexture, and pending what-0 handler
        // messages are removed after it returns.
        if (state == FrameReadiness.Ready || state == FrameReadiness.PredictReady) {
            if (mUpdateListener != null) {
                mUpdateListener.onFrameAvailable(null);
            }
            removeMessagesIfNeeded();
        }
    }

    public final void removeMessagesIfNeeded() {
        // Does nothing until setOnFrameAvailableHandler has supplied a handler.
        if (mOnFrameAvailableHandler == null) {
            return;
        }
        if (mOnFrameAvailableHandler.hasMessages(0)) {
            mOnFrameAvailableHandler.removeMessages(0);
        }
    }

    public void release() {
        // Needed to stop frame-start evaluation for this instance; until then the static list
        // keeps it reachable.
        sTextureViewStubs.remove(this);
    }

    /**
     * Forwards frame-start reports to the static recordDoFrameStart, so one instance serves every
     * registered TextureViewStubImpl.
     */
    public static class ChoreographerInfoStubImpl extends ChoreographerInfoStub {
        @Override
        public void addDoFrameStartInfo(long frameTimeNanos, long vsyncInterval) {
            recordDoFrameStart(frameTimeNanos, vsyncInterval);
        }
    }
}
