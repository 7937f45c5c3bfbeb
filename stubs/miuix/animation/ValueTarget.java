package miuix.animation;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the miuix animation library (not served): any object, or none, as the target of
 * named values. A name (a string) is held strongly, any other object weakly.
 */
public class ValueTarget extends IAnimTarget<Object> {
    private final Object mStrong;
    private final WeakReference<Object> mWeak;

    public ValueTarget() {
        this(null);
    }

    public ValueTarget(Object obj) {
        if (obj == null || obj instanceof CharSequence) {
            mStrong = obj != null ? obj : this;
            mWeak = null;
        } else {
            mStrong = null;
            mWeak = new WeakReference<>(obj);
        }
    }

    @Override
    public Object getTargetObject() {
        return mWeak != null ? mWeak.get() : mStrong;
    }
}
