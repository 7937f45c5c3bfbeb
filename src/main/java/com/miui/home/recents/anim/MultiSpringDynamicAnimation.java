package com.miui.home.recents.anim;

import android.animation.AnimationHandler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.miui.home.library.animator.SpringForce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Multiple dynamic animations to process animation together. This animation implements physics
 * dynamic, and can be used to achieve natural touch interaction. This animation can be continuously
 * adjusted to the current animation.
 */
public class MultiSpringDynamicAnimation implements AnimationHandler.AnimationFrameCallback, IValueCallBack {
    /**
     * Suffixed with this instance's hash in the constructor so log lines from concurrent
     * animations can be told apart.
     */
    private String TAG = "MultiSpringDynamicAnimation";
    volatile boolean mRunning = false;
    // Max/Min values.
    float mMaxValue = Float.MAX_VALUE;
    float mMinValue = -Float.MAX_VALUE;
    /**
     * Zero means no skip: the first frame then only records its time and reports the start values.
     */
    private long mInitialSkipTimeNs; // Skips the specified nanoseconds initially

    private long mLastFrameTimeNanos = 0;
    // List of end listeners
    private final ArrayList<OnAnimationEndListener> mEndListeners = new ArrayList<>();
    // Listener array for property value changes
    private final ArrayList<OnAnimationUpdateListener> mUpdateListeners = new ArrayList<>();

    /**
     * Only sizes the bundle map at construction; changing it afterwards has no effect on the map.
     */
    public int BUNDLE_NUM = 12;

    /**
     * Concurrent map so bundles can be added or removed while the frame loop iterates;
     * capacity(12) gives 17 so twelve bundles fit without a resize.
     */
    private final Map<String, SpringBundle> mSpringBundleMap = new ConcurrentHashMap<>(capacity(BUNDLE_NUM));
    /**
     * Consumed by the next frame, which snaps every bundle to its final position and then clears
     * the flag.
     */
    private boolean mEndRequested = false;
    /**
     * When false, a natural finish leaves the animation registered and running; only cancel() ends
     * it. The flag is re-armed to true after any real end.
     */
    private boolean mEndEnable = true;

    public MultiSpringDynamicAnimation() {
        TAG += Integer.toHexString(hashCode());
    }

    /**
     * Returns true if the {@link OnAnimationEndListener} is already added to the list of listeners
     * of the animation.
     *
     * @param listener {@link OnAnimationEndListener} that is queried
     * @return {@code true} if the listener is on the list, {@code false} otherwise
     */
    public boolean containsEndListener(OnAnimationEndListener listener) {
        return mEndListeners.contains(listener);
    }

    /**
     * Adds an end listener to the animation.
     *
     * @param listener end listener to be added
     * @return the animation.
     */
    public MultiSpringDynamicAnimation addEndListener(OnAnimationEndListener listener) {
        if (!mEndListeners.contains(listener)) {
            mEndListeners.add(listener);
        }
        return this;
    }

    /**
     * Removes the end listener from the animation.
     *
     * @param listener end listener to be removed
     */
    public void removeEndListener(OnAnimationEndListener listener) {
        removeEntry(mEndListeners, listener);
    }

    /**
     * Adds a {@link OnAnimationUpdateListener} to the animation.
     *
     * @param listener listener to be called back on animation update frames
     */
    public MultiSpringDynamicAnimation addUpdateListener(OnAnimationUpdateListener listener) {
        // The list is iterated on every frame without a snapshot, so adding while running is
        // refused rather than risk a concurrent modification.
        if (isRunning()) {
            throw new UnsupportedOperationException("Error: Update listeners must be added before"
                    + "the animation.");
        }
        if (!mUpdateListeners.contains(listener)) {
            mUpdateListeners.add(listener);
        }
        return this;
    }

    /**
     * Removes null entries in the list. When removing an entry from the list, we do not shrink the
     * list or remove the entry in order to avoid AndroidRuntimeException from concurrent iteration.
     * However, we need to make sure null entries are removed after the iteration is done.
     */
    private static <T> void removeNullEntries(List<T> list) {
        // Walks backwards so removing index i does not shift entries still to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
                list.remove(i);
            }
        }
    }

    /**
     * Removes the first matching entry of the {@code list}. As removing from the list can cause
     * AndroidRuntimeException (caused by concurrent modification), instead of removing the entry,
     * the entry is set to {@code null}.
     */
    private static <T> void removeEntry(ArrayList<T> list, T entry) {
        int id = list.indexOf(entry);
        if (id >= 0) {
            // Nulling keeps indices stable for a loop that may be iterating the list right now;
            // the null slot is purged after the next notify pass.
            list.set(id, null);
        }
    }

    /**
     * Starts animations. Every spring's final position is checked against the min/max values, then
     * the animation is added to the animation handler so that it runs at next frame.
     * <p/>
     * If an animation is already running when start is called, the animation will stay running.
     */
    public void start() {
        // Validates every bundle before registering with the handler, so an out-of-range target
        // throws before any frame runs.
        forAllSpringBundle(bundle -> {
            SpringForce spring = bundle.getSpringForce();
            float finalV = spring.getFinalPosition();
            // Make sure we have a dynamic range to animate over.
            if (finalV > mMaxValue) {
                throw new UnsupportedOperationException("Final position of the spring cannot be greater" +
                        " than the max value. bundle - " + bundle.getKey() + ", finalPosition = " + finalV + " force = " + spring);
            } else if (finalV < mMinValue) {
                throw new UnsupportedOperationException("Final position of the spring cannot be less" +
                        " than the min value. bundle - " + bundle.getKey() + ", finalPosition = " + finalV + " force = " + spring);
            }
            // Pushes the threshold back into the spring, keeping the equilibrium test in step with
            // the bundle's minimum visible change.
            spring.setValueThreshold(bundle.getValueThreshold());
        });
        // Only start the animation if it is not running yet.
        if (!mRunning) {
            startAnimationInternal();
        }
    }

    /**
     * Ends the animation if it is currently running and notifies the end listeners that it has
     * been canceled. No-op if the animation is not running.
     */
    public void cancel() {
        Log.i(TAG, "TransitionTest cancel");
        if (mRunning) {
            endAnimationInternal(true);
        }
    }

    /**
     * Returns {@code true} if animation is currently running, {@code false} otherwise.
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Separate from mRunning: it turns true even when ends are disabled and the animation keeps
     * running, so it reports a reached end rather than deregistration.
     */
    boolean endState = true;

    /**
     * Marks the animation as running and registers it with the {@link AnimationHandler}.
     */
    private void startAnimationInternal() {
        if (!mRunning) {
            mRunning = true;
            endState = false;
            AnimationHandler.getInstance().addAnimationFrameCallback(this, 0);
        }
    }

    public boolean getRealEndState() {
        return endState;
    }


    /**
     * Sets an initial skipping time for the animation. The first frame is computed as if this
     * amount of time had already passed.
     *
     * @param minimumSkipTime the amount of time to skip before first frame, in nanoseconds
     */
    public void setInitialSkipTime(long minimumSkipTime) {
        mInitialSkipTimeNs = minimumSkipTime;
    }

    public void doFrameByLastTime() {
        // Passing the stored time gives dT = 0, so values stay put and listeners are re-notified;
        // if no frame has run yet it behaves like a first frame.
        doAnimationFrameNanos(mLastFrameTimeNanos);
    }

    /** Frame times are used as delivered, so no commit-time correction is applied. */
    @Override
    public void commitAnimationFrame(long frameTime) {
    }

    /** Android's animation handler gives the frame time in milliseconds; the springs step in nanoseconds. */
    @Override
    public boolean doAnimationFrame(long frameTimeMs) {
        return doAnimationFrameNanos(frameTimeMs * 1000000L);
    }

    // Perform the animation frame.
    private boolean doAnimationFrameNanos(long frameTimeMs) {
        // Zero marks the first frame after a start or end; the time is reset to 0 in
        // endAnimationInternal.
        if (mLastFrameTimeNanos == 0) {
            mLastFrameTimeNanos = frameTimeMs;
            if (mInitialSkipTimeNs == 0) {
                //TODO 以后看是否可以根据start是否设置了skip time来决定这里的返回值
                notifyAnimUpdate();
                return false;
            } else {
                // Move the last frame time back by the skip time.
                mLastFrameTimeNanos -= mInitialSkipTimeNs;
            }
        }
        // The name says milliseconds but the value is stored in the nanosecond field and compared
        // with the nanosecond skip time, so dT is in the same unit as the frame times.
        long dT = frameTimeMs - mLastFrameTimeNanos;
        mLastFrameTimeNanos = frameTimeMs;
        // Assume the animation will end.
        boolean[] finished = {true};
        forAllSpringBundle(bundle -> {
            // TODO: check the mEndRequested and the forAllSpringBundle order.
            boolean sprintFinished = bundle.updateValueAndVelocity(dT, mEndRequested);
            if (!mEndRequested) {
                if (!sprintFinished) {
                    finished[0] = false;
                }
            }
        });

        // After update the values in values loop, set the mEndRequested to false.
        // So we won't keep setting the mEndRequested = true.
        if (mEndRequested) {
            // Cleared after all bundles ran so every bundle saw the same request in this frame.
            mEndRequested = false;
        }
        // Listeners run before the end callbacks, so they always see the final values of the last
        // frame.
        notifyAnimUpdate();
        if (finished[0]) {
            endAnimationInternal(false);
        }
        return finished[0];
    }

    public boolean isEndEnable() {
        return mEndEnable;
    }

    public void setEndEnable(boolean mEndEnable) {
        this.mEndEnable = mEndEnable;
    }

    /**
     * Ends the animation by removing it from the animation handler and notifying listeners.
     */
    private void endAnimationInternal(boolean canceled) {
        endState = true;
        // A natural finish with ends disabled only records endState; the handler keeps calling
        // frames. A cancel always proceeds.
        if (!canceled && !isEndEnable()) {
            return;
        }

        AnimationHandler.getInstance().removeCallback(this);

        if (!isEndEnable()) {
            setEndEnable(true);
        }

        mRunning = false;
        // Reset so the next start treats its first frame as a fresh first frame.
        mLastFrameTimeNanos = 0;

        // Call end listeners
        for (int i = 0; i < mEndListeners.size(); i++) {
            if (mEndListeners.get(i) != null) {
                mEndListeners.get(i).onAnimationEnd(this, canceled);
            }
        }
        removeNullEntries(mEndListeners);
    }

    void notifyAnimUpdate() {
        for (int i = 0; i < mUpdateListeners.size(); i++) {
            if (mUpdateListeners.get(i) != null) {
                mUpdateListeners.get(i).onAnimationUpdate(this);
            }
        }
        removeNullEntries(mUpdateListeners);
    }

    /**
     * This informs the MultiSpringDynamicAnimation that the end is requested. At next animation
     * frame, the MultiSpringDynamicAnimation will automatically end.
     */
    public void setEndRequested(boolean endRequested) {
        Log.i(TAG, "TransitionTest endRequested=" + endRequested);
        mEndRequested = endRequested;
    }

    public void addSpringBundle(SpringBundle bundle) {
        if (bundle != null && !TextUtils.isEmpty(bundle.getKey())) {
            // Bundles with a null or empty key are silently ignored; a duplicate key replaces the
            // earlier bundle.
            mSpringBundleMap.put(bundle.getKey(), bundle);
        }
    }

    public void removeSpringBundle(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mSpringBundleMap.remove(key);
    }

    public SpringForce getSpring(String key) {
        SpringBundle springBundle = mSpringBundleMap.get(key);
        if (springBundle == null) {
            return null;
        }
        return springBundle.getSpringForce();
    }

    public SpringBundle getBundle(String key) {
        SpringBundle springBundle = mSpringBundleMap.get(key);
        if (springBundle == null) {
            Log.e(TAG, "ERROR Not Found Bundle " + key);
        }
        return springBundle;
    }

    @Override
    public float getValue(String key, float defaultValue) {
        SpringBundle springBundle = mSpringBundleMap.get(key);
        if (springBundle != null) {
            return springBundle.getValue();
        }
        return defaultValue;
    }

    public Map<String, SpringBundle> getSpringBundleMap() {
        return mSpringBundleMap;
    }

    private interface Callback {
        void apply(SpringBundle bundle);
    }


    public interface OnAnimationUpdateListener {

        /**
         * Called on every animation frame. This is called after values of the animation have
         * been updated.
         *
         * @param animation  animation that has been updated.
         */
        void onAnimationUpdate(MultiSpringDynamicAnimation animation);
    }


    /**
     * Requests the animation to jump to its end values at the next frame. No-op if the animation
     * is not running. Must be called on the main thread.
     */
    public void skipToEnd() {
        // Unlike the other entry points, this one is restricted to the main looper thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new AndroidRuntimeException("Animations may only be started on the main thread");
        }
        if (mRunning) {
            setEndRequested(true);
        }
    }

    private void forAllSpringBundle(Callback callback) {
        if (callback == null) {
            return;
        }
        for (Map.Entry<String, SpringBundle> entry : mSpringBundleMap.entrySet()) {
            SpringBundle bundle = entry.getValue();
            if (bundle == null) {
                continue;
            }
            callback.apply(bundle);
        }
    }

    /**
     * Picks a HashMap size that holds numMappings entries under the default 0.75 load factor, e.g.
     * 12 gives (int)(12 / 0.75 + 1) = 17; values of 2^30 and up saturate.
     */
    static int capacity(int numMappings) {
        if (numMappings < 3) {
            return numMappings + 1;
        }
        if (numMappings < (1 << 30)) {
            return (int) ((float) numMappings / 0.75f + 1.0F);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * The interface to be used to listen to animation ends.
     */
    public interface OnAnimationEndListener {

        /**
         * Called when an animation has ended.
         *
         * @param animation the animation whose end event triggered this call
         * @param canceled  whether the animation has been canceled
         * @see MultiSpringDynamicAnimation#start()
         * @see MultiSpringDynamicAnimation#cancel()
         */
        void onAnimationEnd(MultiSpringDynamicAnimation animation, boolean canceled);
    }
}
