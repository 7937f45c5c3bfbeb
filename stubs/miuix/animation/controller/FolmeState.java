package miuix.animation.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miuix.animation.IAnimTarget;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.internal.AnimRunner;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.FloatProperty;
import miuix.animation.property.ValueProperty;
import miuix.animation.utils.EaseManager;

/** Stand-in for the miuix animation library (not served): the state style of one or more targets. */
public class FolmeState implements IStateStyle {
    private final IAnimTarget[] mTargets;
    private final Map<Object, AnimState> mStates = new HashMap<>();
    /** Listeners and settings that every transition of this style gets. */
    private final AnimConfig mConfig = new AnimConfig();
    private final List<AnimConfig> mExtraConfigs = new ArrayList<>();
    private Object mCurrentTag;

    public FolmeState(IAnimTarget... targets) {
        mTargets = targets;
    }

    public IAnimTarget[] getTargets() {
        return mTargets;
    }

    @Override
    public IStateStyle setup(Object tag) {
        mCurrentTag = tag;
        getCurrentState();
        return this;
    }

    @Override
    public AnimState getCurrentState() {
        if (mCurrentTag == null) {
            return new AnimState();
        }
        AnimState state = mStates.get(mCurrentTag);
        if (state == null) {
            state = new AnimState(mCurrentTag);
            mStates.put(mCurrentTag, state);
        }
        return state;
    }

    @Override
    public IStateStyle add(FloatProperty property, float value) {
        getCurrentState().add(property, value);
        return this;
    }

    @Override
    public IStateStyle add(FloatProperty property, int value) {
        getCurrentState().add(property, value);
        return this;
    }

    @Override
    public IStateStyle add(String name, float value) {
        getCurrentState().add(name, value);
        return this;
    }

    @Override
    public IStateStyle add(String name, int value) {
        getCurrentState().add(name, value);
        return this;
    }

    @Override
    public IStateStyle setTo(Object... args) {
        Request r = parse(args);
        AnimRunner.runOnMain(() -> {
            for (IAnimTarget target : mTargets) {
                AnimRunner.setTo(target, r.state, r.velocities, r.configs);
            }
        });
        return this;
    }

    @Override
    public IStateStyle to(Object... args) {
        Request r = parse(args);
        if (r.velocities != null) {
            r.configs.add(new AnimConfig().setFromSpeed(r.velocities));
        }
        AnimRunner.runOnMain(() -> {
            for (IAnimTarget target : mTargets) {
                AnimRunner.to(target, r.state, r.configs);
            }
        });
        return this;
    }

    @Override
    public IStateStyle setEase(EaseManager.EaseStyle ease) {
        getCurrentState().getConfig().setEase(ease);
        return this;
    }

    @Override
    public IStateStyle fromTo(Object from, Object to, AnimConfig... configs) {
        setTo(from);
        Object[] args = new Object[configs.length + 1];
        args[0] = to;
        System.arraycopy(configs, 0, args, 1, configs.length);
        return to(args);
    }

    @Override
    public IStateStyle addListener(TransitionListener listener) {
        mConfig.addListeners(listener);
        return this;
    }

    @Override
    public IStateStyle removeListener(TransitionListener listener) {
        mConfig.removeListeners(listener);
        return this;
    }

    @Override
    public IStateStyle setConfig(AnimConfig config) {
        mExtraConfigs.clear();
        if (config != null) {
            mExtraConfigs.add(config);
        }
        return this;
    }

    @Override
    public void cancel() {
        cancel(new String[0]);
    }

    @Override
    public void cancel(FloatProperty... properties) {
        String[] names = new String[properties.length];
        for (int i = 0; i < properties.length; i++) {
            names[i] = properties[i].getName();
        }
        cancel(names);
    }

    @Override
    public void cancel(String... propertyNames) {
        AnimRunner.runOnMain(() -> {
            for (IAnimTarget target : mTargets) {
                AnimRunner.cancel(target, propertyNames);
            }
        });
    }

    @Override
    public void end(Object... properties) {
        String[] names = new String[properties.length];
        for (int i = 0; i < properties.length; i++) {
            Object p = properties[i];
            names[i] = p instanceof FloatProperty ? ((FloatProperty) p).getName() : String.valueOf(p);
        }
        AnimRunner.runOnMain(() -> {
            for (IAnimTarget target : mTargets) {
                AnimRunner.end(target, names);
            }
        });
    }

    @Override
    public void clean() {
        cancel();
        mStates.clear();
        mCurrentTag = null;
    }

    /** The state, velocities and configs that the arguments of setTo or to name. */
    private Request parse(Object... args) {
        Request r = new Request();
        r.configs.add(mConfig);
        r.configs.addAll(mExtraConfigs);
        AnimState built = null;
        List<Float> velocities = new ArrayList<>();
        FloatProperty pending = null;
        boolean hasValue = false;
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            Object next = i + 1 < args.length ? args[i + 1] : null;
            if (a instanceof AnimConfig) {
                r.configs.add((AnimConfig) a);
            } else if (a instanceof AnimConfig[]) {
                r.configs.addAll(Arrays.asList((AnimConfig[]) a));
            } else if (a instanceof AnimState) {
                r.state = (AnimState) a;
            } else if (a instanceof TransitionListener) {
                r.configs.add(new AnimConfig().addListeners((TransitionListener) a));
            } else if (a instanceof FloatProperty) {
                pending = (FloatProperty) a;
                hasValue = false;
            } else if (a instanceof Number) {
                if (pending == null) {
                    pending = new ValueProperty<>(DEFAULT_PROPERTY);
                    hasValue = false;
                }
                if (!hasValue) {
                    if (built == null) {
                        built = mCurrentTag != null ? getCurrentState() : new AnimState();
                    }
                    if (a instanceof Integer) {
                        built.add(pending, (int) (Integer) a);
                    } else {
                        built.add(pending, ((Number) a).doubleValue());
                    }
                    velocities.add(0f);
                    hasValue = true;
                } else {
                    velocities.set(velocities.size() - 1, ((Number) a).floatValue());
                }
            } else if (a != null && mStates.containsKey(a) && !(next instanceof Number)) {
                r.state = mStates.get(a);
            } else if (a != null) {
                pending = new ValueProperty<>(a.toString());
                hasValue = false;
            }
        }
        if (r.state == null) {
            r.state = built != null ? built : getCurrentState();
        }
        for (Float v : velocities) {
            if (v != 0f) {
                r.velocities = new float[velocities.size()];
                for (int i = 0; i < velocities.size(); i++) {
                    r.velocities[i] = velocities.get(i);
                }
                break;
            }
        }
        return r;
    }

    private static final class Request {
        AnimState state;
        float[] velocities;
        final List<AnimConfig> configs = new ArrayList<>();
    }
}
