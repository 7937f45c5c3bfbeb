package androidx.dynamicanimation.animation;

import android.os.Looper;
import android.view.Choreographer;
import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for the androidx DynamicAnimation (not served): moves a float property frame by frame
 * on the main thread's Choreographer until the physics says it has settled, calling the update and
 * end listeners.
 */
public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {
    public static final float MIN_VISIBLE_CHANGE_PIXELS = 1f;
    public static final float MIN_VISIBLE_CHANGE_ROTATION_DEGREES = 1f / 10f;
    public static final float MIN_VISIBLE_CHANGE_ALPHA = 1f / 256f;
    public static final float MIN_VISIBLE_CHANGE_SCALE = 1f / 500f;
    private static final float THRESHOLD_MULTIPLIER = 0.75f;

    public static final ViewProperty TRANSLATION_X = new ViewProperty("translationX") {
        @Override
        public void setValue(View view, float value) {
            view.setTranslationX(value);
        }

        @Override
        public float getValue(View view) {
            return view.getTranslationX();
        }
    };
    public static final ViewProperty TRANSLATION_Y = new ViewProperty("translationY") {
        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }

        @Override
        public float getValue(View view) {
            return view.getTranslationY();
        }
    };
    public static final ViewProperty SCALE_X = new ViewProperty("scaleX") {
        @Override
        public void setValue(View view, float value) {
            view.setScaleX(value);
        }

        @Override
        public float getValue(View view) {
            return view.getScaleX();
        }
    };
    public static final ViewProperty SCALE_Y = new ViewProperty("scaleY") {
        @Override
        public void setValue(View view, float value) {
            view.setScaleY(value);
        }

        @Override
        public float getValue(View view) {
            return view.getScaleY();
        }
    };
    public static final ViewProperty ALPHA = new ViewProperty("alpha") {
        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
        }

        @Override
        public float getValue(View view) {
            return view.getAlpha();
        }
    };

    float mVelocity = 0;
    float mValue = Float.MAX_VALUE;
    boolean mStartValueIsSet = false;
    final Object mTarget;
    final FloatPropertyCompat mProperty;
    boolean mRunning = false;
    float mMaxValue = Float.MAX_VALUE;
    float mMinValue = -mMaxValue;
    private long mLastFrameTime = 0;
    private float mMinVisibleChange;
    private final ArrayList<OnAnimationEndListener> mEndListeners = new ArrayList<>();
    private final ArrayList<OnAnimationUpdateListener> mUpdateListeners = new ArrayList<>();
    private final Choreographer.FrameCallback mFrameCallback = this::onFrame;

    DynamicAnimation(final FloatValueHolder floatValueHolder) {
        mTarget = null;
        mProperty = new FloatPropertyCompat<Object>("FloatValueHolder") {
            @Override
            public float getValue(Object object) {
                return floatValueHolder.getValue();
            }

            @Override
            public void setValue(Object object, float value) {
                floatValueHolder.setValue(value);
            }
        };
        mMinVisibleChange = MIN_VISIBLE_CHANGE_PIXELS;
    }

    <K> DynamicAnimation(K object, FloatPropertyCompat<K> property) {
        mTarget = object;
        mProperty = property;
        if (mProperty == SCALE_X || mProperty == SCALE_Y) {
            mMinVisibleChange = MIN_VISIBLE_CHANGE_SCALE;
        } else if (mProperty == ALPHA) {
            mMinVisibleChange = MIN_VISIBLE_CHANGE_ALPHA;
        } else {
            mMinVisibleChange = MIN_VISIBLE_CHANGE_PIXELS;
        }
    }

    @SuppressWarnings("unchecked")
    public T setStartValue(float startValue) {
        mValue = startValue;
        mStartValueIsSet = true;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setStartVelocity(float startVelocity) {
        mVelocity = startVelocity;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setMaxValue(float max) {
        mMaxValue = max;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setMinValue(float min) {
        mMinValue = min;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addEndListener(OnAnimationEndListener listener) {
        if (!mEndListeners.contains(listener)) {
            mEndListeners.add(listener);
        }
        return (T) this;
    }

    public void removeEndListener(OnAnimationEndListener listener) {
        mEndListeners.remove(listener);
    }

    /**
     * Adding an update listener while the animation runs is allowed here, while androidx throws
     * UnsupportedOperationException.
     */
    @SuppressWarnings("unchecked")
    public T addUpdateListener(OnAnimationUpdateListener listener) {
        if (!mUpdateListeners.contains(listener)) {
            mUpdateListeners.add(listener);
        }
        return (T) this;
    }

    public void removeUpdateListener(OnAnimationUpdateListener listener) {
        mUpdateListeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    public T setMinimumVisibleChange(float minimumVisibleChange) {
        if (minimumVisibleChange <= 0) {
            throw new IllegalArgumentException("Minimum visible change must be positive.");
        }
        mMinVisibleChange = minimumVisibleChange;
        return (T) this;
    }

    public float getMinimumVisibleChange() {
        return mMinVisibleChange;
    }

    public void start() {
        checkMainThread();
        if (!mRunning) {
            startAnimationInternal();
        }
    }

    public void cancel() {
        checkMainThread();
        if (mRunning) {
            endAnimationInternal(true);
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new AndroidRuntimeException("Animations may only be started/cancelled on the main thread");
        }
    }

    private void startAnimationInternal() {
        if (!mRunning) {
            mRunning = true;
            if (!mStartValueIsSet) {
                mValue = getPropertyValue();
            }
            if (mValue > mMaxValue || mValue < mMinValue) {
                throw new IllegalArgumentException("Starting value need to be in between min value and max value");
            }
            mLastFrameTime = 0;
            Choreographer.getInstance().postFrameCallback(mFrameCallback);
        }
    }

    private void onFrame(long frameTimeNanos) {
        if (!mRunning) {
            return;
        }
        long frameTime = frameTimeNanos / 1_000_000;
        if (mLastFrameTime == 0) {
            mLastFrameTime = frameTime;
            setPropertyValue(mValue);
            Choreographer.getInstance().postFrameCallback(mFrameCallback);
            return;
        }
        long deltaT = Math.max(1, frameTime - mLastFrameTime);
        mLastFrameTime = frameTime;
        boolean finished = updateValueAndVelocity(deltaT);
        mValue = Math.max(Math.min(mValue, mMaxValue), mMinValue);
        setPropertyValue(mValue);
        if (finished) {
            endAnimationInternal(false);
        } else {
            Choreographer.getInstance().postFrameCallback(mFrameCallback);
        }
    }

    private void endAnimationInternal(boolean canceled) {
        mRunning = false;
        Choreographer.getInstance().removeFrameCallback(mFrameCallback);
        mLastFrameTime = 0;
        mStartValueIsSet = false;
        // A copy is walked, so an end listener removed during this loop is still called. androidx
        // skips a listener removed this way.
        for (OnAnimationEndListener listener : new ArrayList<>(mEndListeners)) {
            listener.onAnimationEnd(this, canceled, mValue, mVelocity);
        }
    }

    void setPropertyValue(float value) {
        mProperty.setValue(mTarget, value);
        // A copy is walked, so an update listener removed during this loop is still called.
        // androidx skips a listener removed this way.
        for (OnAnimationUpdateListener listener : new ArrayList<>(mUpdateListeners)) {
            listener.onAnimationUpdate(this, mValue, mVelocity);
        }
    }

    float getValueThreshold() {
        return mMinVisibleChange * THRESHOLD_MULTIPLIER;
    }

    private float getPropertyValue() {
        return mProperty.getValue(mTarget);
    }

    /** Steps the physics by deltaT ms; answers whether the animation has settled. */
    abstract boolean updateValueAndVelocity(long deltaT);

    /** A value and a velocity. */
    static class MassState {
        float mValue;
        float mVelocity;
    }

    /** A float property of a View. */
    public abstract static class ViewProperty extends FloatPropertyCompat<View> {
        private ViewProperty(String name) {
            super(name);
        }
    }

    /** Hears the end of an animation. */
    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }

    /** Hears each frame of an animation. */
    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }

    /**
     * This is a nested exception type, not android.util.AndroidRuntimeException, so code that
     * catches the platform type does not catch the off-main-thread error here.
     */
    static final class AndroidRuntimeException extends RuntimeException {
        AndroidRuntimeException(String message) {
            super(message);
        }
    }
}
