/*
 * Tracks how many milliseconds of stall the PSI events inside a sliding time window add up to for
 * one resource. It flips between NON_PRESSURE and HIGH_PRESSURE when that sum crosses a threshold.
 * addPSIEvent and clearPSIEvents update the queue and running sum under mQueueLock.
 * updateCurrentState then recomputes the state and tells the listener only on a change.
 */
package android.os.spc;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * @hide
 */
public class PressureState {
    public static final long NS_PER_MS = 1000000;

    public enum State {
        NON_PRESSURE,
        HIGH_PRESSURE,
    }
    private final String mName;
    /**
     * Window length in nanoseconds, compared against event timestamps.
     */
    private final long mWindowNs;
    /**
     * Compared with the millisecond stall sum, so it must be given in milliseconds.
     */
    private final long mPressureThreshold;
    private PressureListener mListener = null;

    private final Object mQueueLock = new Object();
    private LinkedList<PSIEvent> mEventQueue = new LinkedList<PSIEvent>();
    /**
     * Running sum of growthNs / 1000000 over the queued events; adds and prunes use the same
     * truncation, so the sum stays equal to that total.
     */
    private long mPressureStallDurationMillis = 0L;
    private State mCurState = State.NON_PRESSURE;

    public interface PressureListener {
        public void onStateChanged(State newState, State oldState);
    }

    public String getName() {
        return mName;
    }

    public PressureState(String _name, long _windowNs, long _threshold){
        mName = _name;
        mWindowNs = _windowNs;
        mPressureThreshold = _threshold;
    }

    public void setListener(PressureListener _listener) {
        mListener = _listener;
    }

    public void addPSIEvent(PSIEvent ev) {
        if (ev == null)
            return;
        synchronized(mQueueLock) {
            mEventQueue.add(ev);
            // Integer division truncates per event: 1,900,000 ns adds 1 ms.
            mPressureStallDurationMillis += ev.growthNs / 1000000;
            // Pruning is measured from the new event's own timestamp, not from a clock.
            pruneLatencyEvents(ev.timeNs);
        }
        updateCurrentState();
    }

    public void clearPSIEvents() {
        synchronized(mQueueLock) {
            mPressureStallDurationMillis = 0;
            mEventQueue.clear();
        }
        updateCurrentState();
    }

    //All PSIEvents will be maintained by a sliding window,
    // so we prune old PSIEvent here.
    private void pruneLatencyEvents(long currentTimeNS) {
        if (mEventQueue.size() == 0) {
            return;
        }

        Iterator iter = mEventQueue.iterator();
        for (; iter.hasNext();) {
            PSIEvent ev = (PSIEvent)iter.next();
            // An event exactly one window older than the current time is dropped: with a 5 s
            // window, an event at 1 s goes when one at 6 s arrives. The whole queue is scanned, so
            // events out of time order are still pruned.
            if ((currentTimeNS - mWindowNs) >= ev.timeNs) {
                iter.remove();
                mPressureStallDurationMillis -= ev.growthNs / 1000000;
            }
        }
    }

    private void updateCurrentState() {
        if (PSIMonitorSetting.DEBUG) {
            Log.d(PSIMonitorSetting.TAG, String.format("%s last %s ms mPressureStallDurationMillis:%s",
                        mName, mWindowNs/1000000, mPressureStallDurationMillis));
        }
        State oldState;
        State newState;
        synchronized(mQueueLock) {
            oldState = mCurState;
            // A sum equal to the threshold still counts as no pressure.
            if (mPressureStallDurationMillis <= mPressureThreshold) {
                mCurState = State.NON_PRESSURE;
            } else {
                mCurState = State.HIGH_PRESSURE;
            }
            newState = mCurState;
        }
        // The listener runs outside the lock and only on a real transition.
        if ( (newState != oldState) && (mListener != null)) {
            mListener.onStateChanged(newState, oldState);
        }
    }
}
