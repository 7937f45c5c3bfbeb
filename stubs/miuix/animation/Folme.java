package miuix.animation;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import miuix.animation.controller.FolmeState;
import miuix.animation.controller.FolmeTouch;
import miuix.animation.controller.FolmeVisible;

/**
 * Stand-in for the miuix animation library (not served): the entry point. Each view or value
 * object gets one target and one set of styles, kept until {@link #clean}; a view is held
 * weakly, and so is a value object other than a name.
 */
public class Folme {
    /** Names (strings) as keys, held strongly. */
    private static final Map<Object, FolmeImpl> sNamed = new HashMap<>();
    /** Views and other objects as keys, held weakly. */
    private static final Map<Object, FolmeImpl> sObjects = new WeakHashMap<>();

    public static IFolme useAt(View... views) {
        List<IAnimTarget> targets = new ArrayList<>();
        for (View view : views) {
            if (view != null) {
                targets.add(get(view, true).mTarget);
            }
        }
        if (targets.size() == 1) {
            return get(views[indexOfFirst(views)], true);
        }
        return new FolmeImpl(targets.toArray(new IAnimTarget[0]));
    }

    /** Uses the given target, or the one already kept for its object. */
    public static IFolme useAt(IAnimTarget target) {
        Object obj = target.getTargetObject();
        synchronized (Folme.class) {
            FolmeImpl impl = find(obj);
            if (impl == null) {
                impl = new FolmeImpl(target);
                mapFor(obj).put(obj, impl);
            }
            return impl;
        }
    }

    public static IFolme use(View view) {
        return useAt(view);
    }

    /** The state style of a value object; with no object, of a new anonymous one. */
    public static IStateStyle useValue(Object... targetObjects) {
        if (targetObjects.length == 0) {
            return new FolmeImpl(new ValueTarget()).state();
        }
        if (targetObjects.length == 1) {
            return get(targetObjects[0], false).state();
        }
        IAnimTarget[] targets = new IAnimTarget[targetObjects.length];
        for (int i = 0; i < targetObjects.length; i++) {
            targets[i] = get(targetObjects[i], false).mTarget;
        }
        return new FolmeImpl(targets).state();
    }

    /** The target kept for the object, or null. */
    public static IAnimTarget getTarget(Object targetObject) {
        synchronized (Folme.class) {
            FolmeImpl impl = find(targetObject);
            return impl != null ? impl.mTarget : null;
        }
    }

    public static Collection<IAnimTarget> getTargets() {
        List<IAnimTarget> list = new ArrayList<>();
        synchronized (Folme.class) {
            for (FolmeImpl impl : sNamed.values()) {
                list.add(impl.mTarget);
            }
            for (FolmeImpl impl : sObjects.values()) {
                list.add(impl.mTarget);
            }
        }
        return list;
    }

    /** Stops the transitions of the objects and forgets their targets and styles. */
    public static void clean(Object... targetObjects) {
        for (Object obj : targetObjects) {
            FolmeImpl impl;
            synchronized (Folme.class) {
                impl = find(obj);
                if (impl != null) {
                    mapFor(obj).remove(obj);
                }
            }
            if (impl != null) {
                impl.clean();
            }
        }
    }

    private static int indexOfFirst(View[] views) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                return i;
            }
        }
        return -1;
    }

    private static FolmeImpl find(Object obj) {
        return obj == null ? null : mapFor(obj).get(obj);
    }

    private static Map<Object, FolmeImpl> mapFor(Object obj) {
        return obj instanceof CharSequence ? sNamed : sObjects;
    }

    private static FolmeImpl get(Object obj, boolean isView) {
        synchronized (Folme.class) {
            FolmeImpl impl = find(obj);
            if (impl == null) {
                IAnimTarget target = isView && obj instanceof View ? new ViewTarget((View) obj) : new ValueTarget(obj);
                impl = new FolmeImpl(target);
                mapFor(obj).put(obj, impl);
            }
            return impl;
        }
    }

    /** The styles of one target, or of several together. */
    static final class FolmeImpl implements IFolme {
        final IAnimTarget mTarget;
        private final IAnimTarget[] mTargets;
        private FolmeState mState;
        private FolmeTouch mTouch;
        private FolmeVisible mVisible;

        FolmeImpl(IAnimTarget... targets) {
            mTargets = targets;
            mTarget = targets.length > 0 ? targets[0] : null;
        }

        @Override
        public synchronized IStateStyle state() {
            if (mState == null) {
                mState = new FolmeState(mTargets);
            }
            return mState;
        }

        @Override
        public synchronized ITouchStyle touch() {
            if (mTouch == null) {
                mTouch = new FolmeTouch(mTargets);
            }
            return mTouch;
        }

        @Override
        public synchronized IVisibleStyle visible() {
            if (mVisible == null) {
                mVisible = new FolmeVisible(mTargets);
            }
            return mVisible;
        }

        @Override
        public void cancel() {
            state().cancel();
        }

        void clean() {
            state().clean();
        }
    }
}
