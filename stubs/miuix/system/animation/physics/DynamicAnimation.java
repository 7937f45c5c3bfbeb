package miuix.system.animation.physics;

import java.util.ArrayList;
import java.util.List;

import miuix.system.animation.property.FloatProperty;

/**
 * Stand-in for the system animation library's physics animation (not served): start() moves the
 * property to the end value at once and tells the start, update and end listeners in that order.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class DynamicAnimation<T extends DynamicAnimation<T>> {
    final Object mTarget;
    final FloatProperty mProperty;
    float mValue;
    boolean mStartValueSet;
    float mMinVisibleChange = 1f;
    private boolean mRunning;
    private final List<OnAnimationStartListener> mStartListeners = new ArrayList<>();
    private final List<OnAnimationUpdateListener> mUpdateListeners = new ArrayList<>();
    private final List<OnAnimationEndListener> mEndListeners = new ArrayList<>();

    <K> DynamicAnimation(K target, FloatProperty<K> property) {
        mTarget = target;
        mProperty = property;
    }

    public T setStartValue(float startValue) {
        mValue = startValue;
        mStartValueSet = true;
        return (T) this;
    }

    public T setMinimumVisibleChange(float minimumVisibleChange) {
        mMinVisibleChange = minimumVisibleChange;
        return (T) this;
    }

    public T addStartListener(OnAnimationStartListener listener) {
        mStartListeners.add(listener);
        return (T) this;
    }

    public T addUpdateListener(OnAnimationUpdateListener listener) {
        mUpdateListeners.add(listener);
        return (T) this;
    }

    public T addEndListener(OnAnimationEndListener listener) {
        mEndListeners.add(listener);
        return (T) this;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /** The value the animation comes to rest at. */
    abstract float getEndValue();

    public void start() {
        if (mRunning) {
            return;
        }
        if (!mStartValueSet) {
            mValue = mProperty.getValue(mTarget);
        }
        mRunning = true;
        for (OnAnimationStartListener l : new ArrayList<>(mStartListeners)) {
            l.onAnimationStart(this, mValue, 0f);
        }
        mValue = getEndValue();
        mProperty.setValue(mTarget, mValue);
        for (OnAnimationUpdateListener l : new ArrayList<>(mUpdateListeners)) {
            l.onAnimationUpdate(this, mValue, 0f);
        }
        end(false);
    }

    public void cancel() {
        if (mRunning) {
            end(true);
        }
    }

    private void end(boolean canceled) {
        mRunning = false;
        for (OnAnimationEndListener l : new ArrayList<>(mEndListeners)) {
            l.onAnimationEnd(this, canceled, mValue, 0f);
        }
    }

    public interface OnAnimationStartListener {
        void onAnimationStart(DynamicAnimation animation, float value, float velocity);
    }

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }
}
