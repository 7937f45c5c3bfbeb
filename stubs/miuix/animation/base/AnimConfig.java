package miuix.animation.base;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import miuix.animation.listener.TransitionListener;
import miuix.animation.property.FloatProperty;
import miuix.animation.utils.EaseManager;

/**
 * Stand-in for the miuix animation library (not served): how a transition runs (ease, delay,
 * tag, start velocity, listeners), with per-property overrides. A config made with properties
 * sets ease and delay only for those properties.
 */
public class AnimConfig {
    public final Set<TransitionListener> listeners = new LinkedHashSet<>();
    private final Set<String> mProperties = new HashSet<>();
    private final Map<String, AnimSpecialConfig> mSpecials = new HashMap<>();
    private EaseManager.EaseStyle mEase;
    private long mDelay = -1;
    private Object mTag;
    private float[] mFromSpeed;

    public AnimConfig() {
    }

    public AnimConfig(FloatProperty... properties) {
        for (FloatProperty property : properties) {
            mProperties.add(property.getName());
        }
    }

    public AnimConfig setEase(EaseManager.EaseStyle ease) {
        mEase = ease;
        return this;
    }

    public AnimConfig setEase(int style, float... factors) {
        return setEase(EaseManager.getStyle(style, factors));
    }

    public AnimConfig setDelay(long delay) {
        mDelay = delay;
        return this;
    }

    public AnimConfig setTag(Object tag) {
        mTag = tag;
        return this;
    }

    /** Start velocities, in units per second, of the properties in order. */
    public AnimConfig setFromSpeed(float... speed) {
        mFromSpeed = speed;
        return this;
    }

    public AnimConfig addListeners(TransitionListener... add) {
        for (TransitionListener l : add) {
            if (l != null) {
                listeners.add(l);
            }
        }
        return this;
    }

    /** With none given, every listener goes. */
    public AnimConfig removeListeners(TransitionListener... remove) {
        if (remove.length == 0) {
            listeners.clear();
        } else {
            listeners.removeAll(Arrays.asList(remove));
        }
        return this;
    }

    public AnimConfig setSpecial(FloatProperty property, AnimSpecialConfig special) {
        return setSpecial(property.getName(), special);
    }

    public AnimConfig setSpecial(String name, AnimSpecialConfig special) {
        if (special == null) {
            mSpecials.remove(name);
        } else {
            mSpecials.put(name, special);
        }
        return this;
    }

    public AnimConfig setSpecial(FloatProperty property, EaseManager.EaseStyle ease, float... velocity) {
        return setSpecial(property.getName(), ease, -1, velocity);
    }

    public AnimConfig setSpecial(FloatProperty property, EaseManager.EaseStyle ease, long delay, float... velocity) {
        return setSpecial(property.getName(), ease, delay, velocity);
    }

    public AnimConfig setSpecial(FloatProperty property, long delay, float... velocity) {
        return setSpecial(property.getName(), null, delay, velocity);
    }

    public AnimConfig setSpecial(String name, EaseManager.EaseStyle ease, float... velocity) {
        return setSpecial(name, ease, -1, velocity);
    }

    public AnimConfig setSpecial(String name, EaseManager.EaseStyle ease, long delay, float... velocity) {
        AnimSpecialConfig special = mSpecials.get(name);
        if (special == null) {
            special = new AnimSpecialConfig();
            mSpecials.put(name, special);
        }
        if (ease != null) {
            special.setEase(ease);
        }
        if (delay >= 0) {
            special.setDelay(delay);
        }
        if (velocity.length > 0) {
            special.setFromSpeed(velocity);
        }
        return this;
    }

    /** Back to a fresh config: no ease, delay, tag, overrides or listeners. */
    public void clear() {
        listeners.clear();
        mProperties.clear();
        mSpecials.clear();
        mEase = null;
        mDelay = -1;
        mTag = null;
        mFromSpeed = null;
    }

    public EaseManager.EaseStyle getEase() {
        return mEase;
    }

    /** -1 when no delay was set. */
    public long getDelay() {
        return mDelay;
    }

    public Object getTag() {
        return mTag;
    }

    public float[] getFromSpeed() {
        return mFromSpeed;
    }

    public AnimSpecialConfig getSpecialConfig(String name) {
        return mSpecials.get(name);
    }

    public Set<String> getProperties() {
        return Collections.unmodifiableSet(mProperties);
    }

    /** Whether ease and delay of this config reach the named property. */
    public boolean appliesTo(String name) {
        return mProperties.isEmpty() || mProperties.contains(name);
    }
}
