package miuix.animation.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miuix.animation.IAnimTarget;
import miuix.animation.base.AnimConfig;
import miuix.animation.base.AnimSpecialConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.ListenerBus;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.physics.AccelerateOperator;
import miuix.animation.physics.FrictionOperator;
import miuix.animation.physics.PhysicsOperator;
import miuix.animation.physics.SpringOperator;
import miuix.animation.property.FloatProperty;
import miuix.animation.property.IIntValueProperty;
import miuix.animation.utils.EaseManager;

/**
 * Stand-in for the miuix animation library (not served): one transition of one target. A single
 * platform ValueAnimator on the main looper drives all of its properties; each property follows
 * its own ease (a timed curve or a physical law) and delay. Listeners are reached through
 * {@link ListenerBus} under the key of target and tag, with the notifiers of {@link AnimNotifiers}.
 * A new transition of a property takes it over from the one running it; a transition left with
 * no property completes.
 */
public final class AnimRunner {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /** Running transitions per target; touched on the main thread only. */
    private static final Map<IAnimTarget, List<AnimRunner>> sRunning = new HashMap<>();
    private static final EaseManager.EaseStyle DEFAULT_EASE =
            EaseManager.getStyle(EaseManager.EaseStyleDef.SPRING_PHY, 0.95f, 0.35f);
    private static final double MAX_STEP_SECONDS = 1.0 / 240;
    /** A physical motion that has not come to rest by then is put on its end. */
    private static final long MAX_DURATION_MS = 10000;

    private final IAnimTarget mTarget;
    private final Object mTag;
    private final List<Motion> mMotions = new ArrayList<>();
    private ValueAnimator mAnimator;
    private boolean mFinished;

    private AnimRunner(IAnimTarget target, Object tag) {
        mTarget = target;
        mTag = tag;
    }

    public static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            sMainHandler.post(action);
        }
    }

    /** Sets the state's values at once and tells the listeners of the configs. */
    public static void setTo(IAnimTarget target, AnimState state, float[] velocities, List<AnimConfig> configs) {
        Object tag = tagOf(state, configs);
        List<FloatProperty> properties = state.keySet();
        takeOver(target, properties);
        List<UpdateInfo> infos = new ArrayList<>();
        for (int i = 0; i < properties.size(); i++) {
            FloatProperty p = properties.get(i);
            double value = state.get(p);
            target.setValue(p, value);
            float velocity = velocities != null && i < velocities.length ? velocities[i] : 0f;
            target.setVelocity(p, velocity);
            UpdateInfo info = new UpdateInfo(p);
            info.setValue(value);
            info.velocity = velocity;
            info.isCompleted = true;
            infos.add(info);
        }
        Set<TransitionListener> listeners = listenersOf(state, configs);
        if (listeners.isEmpty()) {
            return;
        }
        AnimRunner runner = new AnimRunner(target, tag);
        runner.register(listeners);
        runner.notify(AnimNotifiers.BeginNotifier.class, null);
        runner.notify(AnimNotifiers.UpdateAndEndNotifier.class, infos);
        runner.notify(AnimNotifiers.CompleteNotifier.class, null);
    }

    /** Starts a transition of the target to the state, from the target's current values. */
    public static void to(IAnimTarget target, AnimState state, List<AnimConfig> configs) {
        Object tag = tagOf(state, configs);
        List<FloatProperty> properties = state.keySet();
        takeOver(target, properties);
        AnimRunner runner = new AnimRunner(target, tag);
        List<AnimConfig> all = new ArrayList<>();
        all.add(state.getConfig());
        all.addAll(configs);
        for (int i = 0; i < properties.size(); i++) {
            FloatProperty p = properties.get(i);
            Double init = state.getInitValue(p);
            if (init != null) {
                target.setValue(p, init);
            }
            runner.mMotions.add(new Motion(target, p, state.get(p), i, all));
        }
        runner.register(listenersOf(state, configs));
        runner.start();
    }

    /** Stops the transitions of the given properties where they are, or of all when none is given. */
    public static void cancel(IAnimTarget target, String... names) {
        for (AnimRunner runner : runnersOf(target)) {
            List<UpdateInfo> canceled = runner.remove(names);
            if (runner.mMotions.isEmpty()) {
                runner.finish(AnimNotifiers.CancelAllNotifier.class);
            } else if (!canceled.isEmpty()) {
                runner.notify(AnimNotifiers.CancelNotifier.class, canceled);
            }
        }
    }

    /** Puts the given properties, or all when none is given, on their end values at once. */
    public static void end(IAnimTarget target, String... names) {
        for (AnimRunner runner : runnersOf(target)) {
            List<UpdateInfo> ended = new ArrayList<>();
            for (Motion m : new ArrayList<>(runner.mMotions)) {
                if (matches(m, names)) {
                    m.jumpToEnd();
                    runner.mMotions.remove(m);
                    ended.add(m.apply());
                }
            }
            if (!ended.isEmpty()) {
                runner.notify(AnimNotifiers.UpdateAndEndNotifier.class, ended);
            }
            if (runner.mMotions.isEmpty()) {
                runner.finish(AnimNotifiers.CompleteNotifier.class);
            }
        }
    }

    public static boolean isRunning(IAnimTarget target, FloatProperty... properties) {
        String[] names = new String[properties.length];
        for (int i = 0; i < properties.length; i++) {
            names[i] = properties[i].getName();
        }
        for (AnimRunner runner : runnersOf(target)) {
            for (Motion m : runner.mMotions) {
                if (matches(m, names)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<AnimRunner> runnersOf(IAnimTarget target) {
        List<AnimRunner> list = sRunning.get(target);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    private static boolean matches(Motion m, String... names) {
        if (names.length == 0) {
            return true;
        }
        for (String name : names) {
            if (name != null && name.equals(m.mProperty.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Takes the properties out of the running transitions; one left empty completes. */
    private static void takeOver(IAnimTarget target, List<FloatProperty> properties) {
        String[] names = new String[properties.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = properties.get(i).getName();
        }
        if (names.length == 0) {
            return;
        }
        for (AnimRunner runner : runnersOf(target)) {
            runner.remove(names);
            if (runner.mMotions.isEmpty()) {
                runner.finish(AnimNotifiers.CompleteNotifier.class);
            }
        }
    }

    private static Object tagOf(AnimState state, List<AnimConfig> configs) {
        Object tag = state.getConfig().getTag();
        for (AnimConfig c : configs) {
            if (c.getTag() != null) {
                tag = c.getTag();
            }
        }
        return tag != null ? tag : state.getTag();
    }

    private static Set<TransitionListener> listenersOf(AnimState state, List<AnimConfig> configs) {
        Set<TransitionListener> set = new LinkedHashSet<>(state.getConfig().listeners);
        for (AnimConfig c : configs) {
            set.addAll(c.listeners);
        }
        return set;
    }

    private List<UpdateInfo> remove(String... names) {
        List<UpdateInfo> removed = new ArrayList<>();
        for (Motion m : new ArrayList<>(mMotions)) {
            if (matches(m, names)) {
                mMotions.remove(m);
                removed.add(m.mInfo);
            }
        }
        return removed;
    }

    private void register(Set<TransitionListener> listeners) {
        ListenerBus.addListener(AnimNotifiers.getListenerKey(mTarget, mTag), TransitionListener.class,
                listeners.toArray(new TransitionListener[0]));
    }

    private void notify(Class<? extends AnimNotifiers.BaseUpdateNotify> type, List<UpdateInfo> infos) {
        AnimNotifiers.BaseUpdateNotify notifier = AnimNotifiers.getNotifier(type, mTarget);
        notifier.setInfo(mTag, infos);
        notifier.notifyListeners();
    }

    private void start() {
        List<UpdateInfo> infos = new ArrayList<>();
        boolean needsAnimation = false;
        long longest = 0;
        for (Motion m : mMotions) {
            infos.add(m.mInfo);
            needsAnimation |= m.needsAnimation(mTarget.isCheckValue());
            longest = Math.max(longest, m.plannedMillis());
        }
        notify(AnimNotifiers.BeginNotifier.class, null);
        notify(AnimNotifiers.PropertyBeginNotifier.class, infos);
        if (!needsAnimation) {
            for (Motion m : mMotions) {
                m.jumpToEnd();
                m.apply();
            }
            notify(AnimNotifiers.UpdateAndEndNotifier.class, infos);
            mMotions.clear();
            mFinished = true;
            notify(AnimNotifiers.CompleteNotifier.class, null);
            return;
        }
        List<AnimRunner> list = sRunning.get(mTarget);
        if (list == null) {
            list = new ArrayList<>();
            sRunning.put(mTarget, list);
        }
        list.add(this);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(longest);
        mAnimator.addUpdateListener(animation -> onFrame(animation.getCurrentPlayTime(), false));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onFrame(Long.MAX_VALUE, true);
            }
        });
        mAnimator.start();
    }

    private void onFrame(long playTime, boolean last) {
        if (mFinished) {
            return;
        }
        List<UpdateInfo> changed = new ArrayList<>();
        for (Motion m : new ArrayList<>(mMotions)) {
            if (last) {
                m.jumpToEnd();
            } else if (!m.advance(playTime)) {
                continue;
            }
            changed.add(m.apply());
            if (m.mDone) {
                mMotions.remove(m);
            }
        }
        if (!changed.isEmpty()) {
            notify(AnimNotifiers.UpdateAndEndNotifier.class, changed);
        }
        if (mMotions.isEmpty()) {
            finish(null);
            // Reported after the frame, once the transitions ending in it have all set their values.
            sMainHandler.post(() -> notify(AnimNotifiers.CompleteNotifier.class, null));
        }
    }

    private void finish(Class<? extends AnimNotifiers.BaseUpdateNotify> type) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        List<AnimRunner> list = sRunning.get(mTarget);
        if (list != null) {
            list.remove(this);
            if (list.isEmpty()) {
                sRunning.remove(mTarget);
            }
        }
        if (mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        if (type != null) {
            notify(type, null);
        }
    }

    /** One property of a transition. */
    static final class Motion {
        final IAnimTarget mTarget;
        final FloatProperty mProperty;
        final UpdateInfo mInfo;
        final boolean mIsColor;
        final double mFrom;
        final double mTo;
        final long mDelay;
        final double mThreshold;
        PhysicsOperator mOperator;
        TimeInterpolator mInterpolator;
        long mDuration;
        double mValue;
        double mVelocity;
        double mLastSeconds;
        boolean mDone;

        Motion(IAnimTarget target, FloatProperty property, double to, int index, List<AnimConfig> configs) {
            mTarget = target;
            mProperty = property;
            mInfo = new UpdateInfo(property);
            mIsColor = property instanceof IIntValueProperty;
            double current = target.getValue(property);
            // A colour runs as a progress from 0 to 1 and is blended per channel.
            mFrom = mIsColor ? 0 : current;
            mTo = mIsColor ? 1 : to;
            mColorFrom = (int) current;
            mColorTo = (int) to;
            mValue = mFrom;
            mInfo.setValue(mIsColor ? current : mFrom);
            mThreshold = mIsColor ? 1f / 256 : property.getMinVisibleChange();

            EaseManager.EaseStyle ease = null;
            long delay = 0;
            float[] speed = null;
            String name = property.getName();
            for (AnimConfig c : configs) {
                if (c.appliesTo(name)) {
                    if (c.getEase() != null) {
                        ease = c.getEase();
                    }
                    if (c.getDelay() >= 0) {
                        delay = c.getDelay();
                    }
                    if (c.getFromSpeed() != null && index < c.getFromSpeed().length) {
                        speed = new float[] {c.getFromSpeed()[index]};
                    }
                }
                AnimSpecialConfig special = c.getSpecialConfig(name);
                if (special != null) {
                    if (special.getEase() != null) {
                        ease = special.getEase();
                    }
                    if (special.getDelay() >= 0) {
                        delay = special.getDelay();
                    }
                    if (special.getFromSpeed() != null && special.getFromSpeed().length > 0) {
                        speed = special.getFromSpeed();
                    }
                }
            }
            mDelay = delay;
            mVelocity = mIsColor ? 0 : speed != null ? speed[0] : target.getVelocity(property);
            setEase(ease != null ? ease : DEFAULT_EASE);
        }

        final int mColorFrom;
        final int mColorTo;

        private void setEase(EaseManager.EaseStyle ease) {
            switch (ease.style) {
                case EaseManager.EaseStyleDef.SPRING_PHY:
                    mOperator = new SpringOperator((float) ease.factor(0, 0.95), (float) ease.factor(1, 0.35));
                    break;
                case EaseManager.EaseStyleDef.ACCELERATE:
                    mOperator = new AccelerateOperator((float) ease.factor(0, 1));
                    break;
                case EaseManager.EaseStyleDef.FRICTION:
                    mOperator = new FrictionOperator((float) ease.factor(0, 0.5));
                    break;
                default:
                    EaseManager.InterpolateEaseStyle timed = ease instanceof EaseManager.InterpolateEaseStyle
                            ? (EaseManager.InterpolateEaseStyle) ease
                            : new EaseManager.InterpolateEaseStyle(Math.max(0, ease.style));
                    if (timed != ease) {
                        timed.setFactors(ease.factors);
                    }
                    mInterpolator = EaseManager.getInterpolator(timed);
                    mDuration = timed.getDuration();
                    break;
            }
        }

        boolean needsAnimation(boolean checkValue) {
            if (!checkValue) {
                return true;
            }
            if (mIsColor) {
                return mColorFrom != mColorTo;
            }
            if (mOperator instanceof FrictionOperator) {
                return mVelocity != 0;
            }
            return Math.abs(mTo - mFrom) >= mThreshold || (mOperator != null && mVelocity != 0);
        }

        long plannedMillis() {
            return mDelay + (mOperator != null ? MAX_DURATION_MS : mDuration);
        }

        /** Moves to the play time in ms; false while still in its delay. */
        boolean advance(long playTime) {
            double seconds = (playTime - mDelay) / 1000.0;
            if (seconds < 0 || mDone) {
                return false;
            }
            if (mOperator == null) {
                double fraction = mDuration <= 0 ? 1 : Math.min(1, seconds * 1000 / mDuration);
                double value = mFrom + (mTo - mFrom) * mInterpolator.getInterpolation((float) fraction);
                double dt = seconds - mLastSeconds;
                mVelocity = dt > 0 ? (value - mValue) / dt : 0;
                mValue = value;
                if (fraction >= 1) {
                    jumpToEnd();
                }
            } else {
                while (mLastSeconds < seconds && !mDone) {
                    double dt = Math.min(MAX_STEP_SECONDS, seconds - mLastSeconds);
                    mVelocity = mOperator.updateVelocity(mVelocity, mValue, mTo, dt);
                    mValue += mVelocity * dt;
                    mLastSeconds += dt;
                    if (mOperator.isFinished(mValue, mVelocity, mTo, mThreshold)) {
                        if (mOperator.endsOnTarget()) {
                            mValue = mTo;
                        }
                        mVelocity = 0;
                        mDone = true;
                    }
                }
            }
            mLastSeconds = seconds;
            return true;
        }

        void jumpToEnd() {
            if (mOperator == null || mOperator.endsOnTarget()) {
                mValue = mTo;
            }
            mVelocity = 0;
            mDone = true;
        }

        /** Writes the value to the target and returns the filled-in update. */
        UpdateInfo apply() {
            double out = mIsColor
                    ? (Integer) new ArgbEvaluator().evaluate((float) mValue, mColorFrom, mColorTo)
                    : mValue;
            mTarget.setValue(mProperty, out);
            mTarget.setVelocity(mProperty, (float) mVelocity);
            mInfo.setValue(out);
            mInfo.velocity = (float) mVelocity;
            mInfo.isCompleted = mDone;
            return mInfo;
        }
    }
}
