/*
 * Wraps a platform RemoteAnimationTarget in a field-based view and builds such targets from a
 * TransitionInfo. The constructor copies the target's public fields directly and reads
 * packageName, windowType, isElement and cornerRadius through reflection. A field that is missing
 * or unreadable only prints a stack trace and leaves that value at its default. The TransitionInfo
 * wrap overloads turn each accepted change into a RemoteAnimationTarget through
 * TransitionUtil.newTarget, and the compat entry points then pass that array to the array
 * overload, which wraps each element in this class. The original target stays reachable through
 * unwrap.
 */
package com.android.systemui.shared.recents.system;

import static android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW;

import android.app.WindowConfiguration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.ArrayMap;
import android.util.Log;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.WindowManager;
import android.window.TransitionInfo;

import com.android.hideapi.TransitionInfoExpose;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.systemui.shared.recents.utilities.WindowTransitionCallbackHelper;
import com.android.wm.shell.util.TransitionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.Predicate;

import miui.content.res.WindowConfigurationExpose;
import miui.util.ReflectionUtils;

/**
 * Compat used to represent a remote animation target.
 */
public class RemoteAnimationTargetCompat {
    public static final int MODE_OPENING = RemoteAnimationTarget.MODE_OPENING;
    public static final int MODE_CLOSING = RemoteAnimationTarget.MODE_CLOSING;
    /**
     * These mirror the WindowConfiguration values, so callers can test activityType against this
     * class alone; isHomeActivityType compares with the HOME value.
     */
    public static final int ACTIVITY_TYPE_UNDEFINED = WindowConfiguration.ACTIVITY_TYPE_UNDEFINED;
    public static final int ACTIVITY_TYPE_STANDARD = WindowConfiguration.ACTIVITY_TYPE_STANDARD;
    public static final int ACTIVITY_TYPE_HOME = WindowConfiguration.ACTIVITY_TYPE_HOME;
    public static final int ACTIVITY_TYPE_RECENTS = WindowConfiguration.ACTIVITY_TYPE_RECENTS;
    public static final int ACTIVITY_TYPE_ASSISTANT =
            WindowConfiguration.ACTIVITY_TYPE_ASSISTANT;

    public final int taskId;
    public final int mode;
    public final SurfaceControlCompat leash;
    public final boolean isTranslucent;
    /**
     * The Rect fields hold the target's own Rect objects, not copies, so changing one of them
     * changes the wrapped target as well.
     */
    public final Rect clipRect;
    public final Rect sourceContainerBounds;
    public final int prefixOrderIndex;
    public final boolean isNotInRecents;
    public final Rect contentInsets;
    public final int activityType;
    public final Rect startBounds;
    /**
     * @deprecated use {@link #startBounds}
     */
    @Deprecated
    public Point position;
    /**
     * Stays -1 when the reflective read in initWindowType fails; -1 never equals the dock divider
     * type, so isDockDivider then returns false.
     */
    public int windowType = -1;
    public int windowMode = -1;
    /**
     * Kept so that unwrap can hand back the same platform object.
     */
    public RemoteAnimationTarget target;
    /**
     * Null unless the target has a packageName field whose value is a String.
     */
    public String packageName;

    public RemoteAnimationTargetCompat(RemoteAnimationTarget target) {
        this.target = target;
        taskId = target.taskId;
        mode = target.mode;
        // release() acts on this wrapper's surface, which is the target's own leash.
        leash = new SurfaceControlCompat(target.leash);
        isTranslucent = target.isTranslucent;
        clipRect = target.clipRect;
        // Reads only target.startBounds or target.position, so its place among the copies does not
        // matter.
        initPosition(target);
        sourceContainerBounds = target.sourceContainerBounds;
        prefixOrderIndex = target.prefixOrderIndex;
        isNotInRecents = target.isNotInRecents;
        contentInsets = target.contentInsets;
        // The exposed configuration wrapper supplies the activity type here, and the configuration
        // is boxed again below to read the windowing mode.
        WindowConfigurationExpose windowConfiguration = WindowConfigurationExpose.box(
                target.windowConfiguration);
        activityType = windowConfiguration.getActivityType();
        startBounds = target.startBounds;
        initPackageName(target);
        initWindowType(target);
        windowMode = WindowConfigurationExpose.box(target.windowConfiguration).getWindowingMode();
        // Each reflective read catches its own exception, so a failed read never aborts
        // construction; the affected field keeps false, 0f, null or -1.
        obtainElement(target);
        obtainCornerRadius(target);
    }


    private void obtainCornerRadius(RemoteAnimationTarget target) {
        try {
            // The value is unboxed as a Float; a missing field or another type lands in the catch
            // and cornerRadius stays 0f.
            Field field = ReflectionUtils.findField(RemoteAnimationTarget.class, "cornerRadius");
            field.setAccessible(true);
            cornerRadius = (float) field.get(target);
            // newThrowableIfDebug returns null, so this log entry carries no stack trace.
            Log.d("TAG", "obtainElement: " + cornerRadius, newThrowableIfDebug());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void obtainElement(RemoteAnimationTarget target) {
        try {
            // A missing field or a non-Boolean value ends in the catch, leaving isElement false.
            Field field = ReflectionUtils.findField(RemoteAnimationTarget.class, "isElement");
            field.setAccessible(true);
            isElement = (boolean) field.get(target);
            Log.d("TAG", "obtainElement: " + isElement, newThrowableIfDebug());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by obtainCornerRadius during construction; 0f when the field could not be read.
     */
    public float cornerRadius;

    public boolean isElement;

    private Throwable newThrowableIfDebug() {
        return null;
    }

    private void initPosition(RemoteAnimationTarget target) {
        // From Android U the position is the top-left of startBounds, e.g. startBounds (100, 200,
        // 500, 900) gives Point(100, 200); older releases copy target.position.
        if (Utilities.atLeastAndroidU()) {
            position = new Point(target.startBounds.left,
                    target.startBounds.top);
        } else {
            position = target.position;
        }
    }

    private void initPackageName(RemoteAnimationTarget target) {
        try {
            Field field = ReflectionUtils.findField(RemoteAnimationTarget.class, "packageName");
            field.setAccessible(true);
            Object s = field.get(target);
            // A null or non-String value is ignored, so packageName stays null.
            if (s instanceof String) {
                this.packageName = (String) s;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWindowType(RemoteAnimationTarget target) {
        try {
            Field field = ReflectionUtils.findField(RemoteAnimationTarget.class, "windowType");
            field.setAccessible(true);
            // The cast unboxes an Integer; any failure is caught and windowType keeps -1.
            windowType = (int) field.get(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return {@code true} if {@link #activityType} is {@link #ACTIVITY_TYPE_HOME}.
     */
    public boolean isHomeActivityType() {
        return activityType == ACTIVITY_TYPE_HOME;
    }

    /**
     * @return {@code true} if remote animation target is dock divider.
     */
    public boolean isDockDivider() {
        return windowType == WindowManager.LayoutParams.TYPE_DOCK_DIVIDER;
    }

    /**
     * @return {@code true} if remote animation target is dock divider or background.
     */
    public boolean isDockDividerOrBackground() {
        // WindowManagerWrapper receives this whole wrapper and makes the decision.
        return WindowManagerWrapper.isDividerBarOrBackground(this);
    }

    /**
     * @return {@code true} if remote animation target is in multiWindow mode.
     */
    public boolean isMultiWindow() {
        return windowMode == WINDOWING_MODE_MULTI_WINDOW;
    }

    @Override
    public String toString() {
        // leash, windowMode, cornerRadius and isElement are not part of this text.
        return "RemoteAnimationTargetCompat{"
                + "taskId=" + taskId
                + ", mode=" + mode
                + ", isTranslucent=" + isTranslucent
                + ", clipRect=" + clipRect
                + ", position=" + position
                + ", sourceContainerBounds=" + sourceContainerBounds
                + ", prefixOrderIndex=" + prefixOrderIndex
                + ", isNotInRecents=" + isNotInRecents
                + ", contentInsets=" + contentInsets
                + ", activityType=" + activityType
                + ", packageName=" + packageName
                + ", startBounds=" + startBounds
                + ", windowType=" + windowType
                + '}';
    }

    /**
     * Wraps in input order, so out[i] belongs to appTargets[i]; a null array or null element
     * throws NullPointerException.
     */
    public static RemoteAnimationTargetCompat[] wrap(RemoteAnimationTarget[] appTargets) {
        RemoteAnimationTargetCompat[] out = new RemoteAnimationTargetCompat[appTargets.length];
        for (int i = 0; i < appTargets.length; i++) {
            out[i] = new RemoteAnimationTargetCompat(appTargets[i]);
        }
        return out;
    }

    protected static RemoteAnimationTarget[] wrap(TransitionInfo info, SurfaceControl.Transaction t,
            ArrayMap<SurfaceControl, SurfaceControl> leashMap,
            Predicate<TransitionInfo.Change> filter) {
        // Passes false for allowTasksDisOrder and no callback helper.
        return wrap(info, t, leashMap, filter, false, null);
    }

    /**
     * Create a {@link RemoteAnimationTarget} from the given {@link TransitionInfo}, containing
     * all the changes that passes `filter`.
     */
    protected static RemoteAnimationTarget[] wrap(TransitionInfo info, SurfaceControl.Transaction t,
            ArrayMap<SurfaceControl, SurfaceControl> leashMap,
            Predicate<TransitionInfo.Change> filter, boolean allowTasksDisOrder,
            WindowTransitionCallbackHelper wrapper) {
        final ArrayList<RemoteAnimationTarget> out = new ArrayList<>();
        TransitionInfoExpose infoExpose = TransitionInfoExpose.box(info);
        for (int i = 0; i < infoExpose.getChanges().size(); ++i) {
            final TransitionInfoExpose.ChangeExpose change =
                    (TransitionInfoExpose.ChangeExpose) infoExpose.getChanges().get(i);
            // Order-only changes are dropped before the filter is asked, except the home change,
            // which a filter can still accept.
            if (TransitionUtil.isOrderOnly(change) && !TransitionUtil.isHome(change)) {
                continue;
            }
            if (filter.test(change.unbox())) {
                // The order value counts down from the change count: with three changes, index 0
                // gets 3 and index 2 gets 1. Skipped or rejected changes still use up their index,
                // so the values can have gaps.
                out.add(TransitionUtil.newTarget(
                        change.unbox(), infoExpose.getChanges().size() - i, info, t, leashMap,
                        allowTasksDisOrder, wrapper));
            }
        }
        return out.toArray(new RemoteAnimationTarget[out.size()]);
    }

    public static RemoteAnimationTarget[] wrapApps(TransitionInfo info,
            SurfaceControl.Transaction t, ArrayMap<SurfaceControl, SurfaceControl> leashMap
            ) {
        // LeafTaskFilter chooses the app changes; no flag or helper is passed on.
        RemoteAnimationTarget[] appTargets = wrap(info, t, leashMap,
                new TransitionUtil.LeafTaskFilter());
        return appTargets;
    }

    public static RemoteAnimationTargetCompat[] wrapAppsForCompat(TransitionInfoCompat info,
            SurfaceControl.Transaction t, ArrayMap<SurfaceControl, SurfaceControl> leashMap
            , boolean syncRenderThread, WindowTransitionCallbackHelper wrapper) {
        TransitionInfo wrapped = info.getWrapped();
        // syncRenderThread is handed on in the allowTasksDisOrder position together with the
        // helper, and the resulting targets are then wrapped in this class.
        RemoteAnimationTarget[] compat = wrap(wrapped, t, leashMap,
                new TransitionUtil.LeafTaskFilter(), syncRenderThread, wrapper);
        return wrap(compat);
    }

    public static RemoteAnimationTarget[] wrapNonApps(
            TransitionInfo info, boolean wallpapers,
            SurfaceControl.Transaction t, ArrayMap<SurfaceControl, SurfaceControl> leashMap
            ) {
        // The wallpapers flag chooses between two filters: wallpaper changes only, or the changes
        // TransitionUtil.isNonApp accepts.
        final RemoteAnimationTarget[] out = wrap(info, t, leashMap, change -> {
            return wallpapers ? TransitionUtil.isWallpaper(change)
                    : TransitionUtil.isNonApp(change);
        });
        return out;
    }

    /**
     * @param wallpapers {@code true} if search for wallpapers, {@code false} if search for
     *                   non-apps excluding wallpaper.
     */
    public static RemoteAnimationTargetCompat[] wrapNonAppsForCompat(TransitionInfoCompat info,
            boolean wallpapers, SurfaceControl.Transaction t,
            ArrayMap<SurfaceControl, SurfaceControl> leashMap,
            WindowTransitionCallbackHelper wrapper, boolean usedByCompatListener) {
        TransitionInfo wrapped = info.getWrapped();
        // usedByCompatListener fills the allowTasksDisOrder position of wrap.
        RemoteAnimationTarget[] compat = wrap(wrapped, t, leashMap, change -> {
            return wallpapers ? TransitionUtil.isWallpaper(change)
                    : TransitionUtil.isNonApp(change);
        }, usedByCompatListener, wrapper);
        return wrap(compat);
    }

    public RemoteAnimationTarget unwrap() {
        return target;
    }

    /**
     * Releases the surface control of the wrapped app.
     */
    public void release() {
        // Releases the surface held by the leash wrapper, which the constructor took from
        // target.leash.
        leash.mSurfaceControl.release();
    }
}
