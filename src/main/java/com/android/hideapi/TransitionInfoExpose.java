/*
 * Reads a platform TransitionInfo through reflection, wrapping it and its nested Change and Root
 * objects in Expose classes whose getters each call the matching hidden method. Callers box a
 * TransitionInfo, then walk getChanges or getRoot to reach per-window data such as leashes,
 * bounds, modes and flags, and unbox when the raw object must go back to the platform. Getters
 * that return objects pass on whatever the reflective call yields, null included. Getters that
 * return primitives replace a null result with a logged default: 1 for getRootCount, otherwise 0
 * or false. So a failed read looks like an ordinary value.
 */
package com.android.hideapi;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceControl;
import android.window.TransitionInfo;
import android.window.WindowContainerToken;

import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.launcher.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link TransitionInfo}
 */
public class TransitionInfoExpose {
    private final TransitionInfo instance;

    private TransitionInfoExpose(TransitionInfo instance) {
        this.instance = instance;
    }

    /**
     * Returns the wrapped TransitionInfo itself, for handing back to platform APIs.
     */
    public TransitionInfo unbox() {
        return instance;
    }

    public static TransitionInfoExpose box(TransitionInfo instance) {
        return new TransitionInfoExpose(instance);
    }

    /**
     * {@link TransitionInfo#getChange}
     */
    public ChangeExpose getChange(WindowContainerToken token) {
        // The result is boxed without a null check, so when the call yields null the caller gets a
        // ChangeExpose whose unbox() is null instead of a null reference.
        return ChangeExpose.box(ReflectUtils.callObjectMethod(instance,
                TransitionInfo.Change.class, "getChange", new Class[] {WindowContainerToken.class},
                token));
    }

    /**
     * {@link TransitionInfo#getChanges}
     */
    public List<ChangeExpose> getChanges() {
        // A fresh list is built on each call, so edits to it never reach the TransitionInfo, and
        // every call produces new ChangeExpose wrappers.
        List<ChangeExpose> list = new ArrayList<>();
        List<TransitionInfo.Change> changes =
                ReflectUtils.callObjectMethod(instance, List.class, "getChanges", new Class[0]);

        // A null result leaves the list empty, so callers can loop without a null check but cannot
        // tell a failed read from a transition with no changes.
        if (changes != null) {
            for (TransitionInfo.Change change : changes) {
                list.add(ChangeExpose.box(change));
            }
        } else {
            Log.w("TransitionInfoExpose", "getChanges: return null from reflection");
        }

        return list;
    }

    /**
     * {@link TransitionInfo#getRootCount()}
     *
     * Note: default return value is 1
     */
    public int getRootCount() {
        // Falls back to 1 instead of 0, so a caller looping over roots still visits index 0 once
        // when the lookup yields null.
        Integer count = ReflectUtils.callObjectMethod(instance, int.class, "getRootCount",
                new Class[0]);

        return count != null ? count : 1;
    }

    /**
     * {@link TransitionInfo#getFlags()}
     */
    public int getFlags() {
        // These are the transition-wide flags; hasFlag relies on the 0 fallback, so a null result
        // makes every hasFlag check false.
        Integer flags = ReflectUtils.callObjectMethod(instance, int.class, "getFlags",
                new Class[0]);

        if (flags != null) {
            return flags;
        } else {
            Log.w("TransitionInfoExpose", "getFlags: return null from reflection, "
                    + "use default value 0");

            return 0;
        }
    }

    /**
     * {@link TransitionInfo#hasFlags(int)}
     */
    public boolean hasFlag(int flag) {
        // True when any bit of the mask is set: with flags 0b0110, hasFlag(0b0100) gives 0b0100,
        // which is true, while hasFlag(0b1001) gives 0, which is false.
        return (getFlags() & flag) != 0;
    }

    /**
     * {@link TransitionInfo#findRootIndex(int)}
     * <p>
     * Note: default return value is 0
     */
    public int findRootIndex (int displayId) {
        // Falls back to 0, which is also a valid root index, so getRoot(findRootIndex(id)) picks
        // the first root when the lookup yields null.
        Integer index = ReflectUtils.callObjectMethod(instance, int.class, "findRootIndex",
                new Class[] {int.class}, displayId);

        if (index != null) {
            return index;
        } else {
            Log.w("TransitionInfoExpose", "findRootIndex: return null from reflection, "
                    + "use default value 0");

            return 0;
        }
    }

    /**
     * {@link TransitionInfo#getRoot(int)}
     */
    public RootExpose getRoot(int index) {
        // Like getChange, wraps the result without a null check.
        return RootExpose.box(ReflectUtils.callObjectMethod(instance,
                TransitionInfo.Root.class, "getRoot",
                new Class[] {int.class}, index));
    }

    /**
     * {@link TransitionInfo#releaseAllSurfaces()}
     */
    public void releaseAllSurfaces() {
        ReflectUtils.callObjectMethod(instance, TransitionInfo.Root.class,
                "releaseAllSurfaces", new Class[0]);
    }


    public static class ChangeExpose {
        /**
         * Each getter makes a separate reflective call, so reading the same value twice repeats
         * the lookup.
         */
        private final TransitionInfo.Change instance;

        private ChangeExpose(TransitionInfo.Change instance) {
            this.instance = instance;
        }

        public TransitionInfo.Change unbox() {
            return instance;
        }

        public static ChangeExpose box(TransitionInfo.Change instance) {
            return new ChangeExpose(instance);
        }

        /**
         * {@link TransitionInfo.Change#getAllowEnterPip()}
         * {@link TransitionInfo.Change#isAllowEnterPip()}
         */
        public boolean getAllowEnterPip() {
            Boolean r;
            // When Utilities.atLeastAndroidV() is true the accessor looked up is isAllowEnterPip,
            // otherwise getAllowEnterPip; both share the null-to-false handling below.
            if (Utilities.atLeastAndroidV()) {
                r = ReflectUtils.callObjectMethod(instance,
                        boolean.class, "isAllowEnterPip", new Class[0]);
            } else {
                r = ReflectUtils.callObjectMethod(instance,
                        boolean.class, "getAllowEnterPip", new Class[0]);
            }

            if (r != null) {
                return r;
            } else {
                Log.w("TransitionInfoExpose.ChangeExpose", "getAllowEnterPip: return null from "
                        + "reflection, use default value false");

                return false;
            }
        }

        /**
         * {@link TransitionInfo.Change#getEndAbsBounds()}
         */
        public Rect getEndAbsBounds() {
            // Returned as the call yields it, with no fallback, unlike the primitive getters.
            return ReflectUtils.callObjectMethod(instance, Rect.class, "getEndAbsBounds",
                    new Class[0]);
        }

        /**
         * {@link TransitionInfo.Change#getEndRelOffset()}
         */
        public Point getEndRelOffset() {
            return ReflectUtils.callObjectMethod(instance, Point.class, "getEndRelOffset",
                    new Class[0]);
        }

        /**
         * {@link TransitionInfo.Change#getEndRotation()}
         */
        public int getEndRotation() {
            // A null result becomes 0, the same value as an unrotated display, so a failed read
            // looks like no rotation.
            Integer rotation = ReflectUtils.callObjectMethod(instance, int.class, "getEndRotation",
                    new Class[0]);
            if (rotation != null) {
                return rotation;
            } else {
                Log.w("TransitionInfoExpose.ChangeExpose", "getEndRotation: return null from "
                        + "reflection, use default value 0");

                return 0;
            }
        }

        /**
         * {@link TransitionInfo.Change#getFlags()}
         */
        public int getFlags() {
            // These are per-change flags, separate from the transition-wide flags of the outer
            // getFlags; the fallback is 0.
            Integer flags = ReflectUtils.callObjectMethod(instance, int.class, "getFlags",
                    new Class[0]);

            if (flags != null) {
                return flags;
            } else {
                Log.w("TransitionInfoExpose.ChangeExpose", "getFlags: return null from reflection, "
                        + "use default value 0");

                return 0;
            }
        }

        /**
         * {@link TransitionInfo.Change#getMode()}
         */
        public int getMode() {
            // The fallback 0 is returned as if it were a real mode value, so a failed read cannot
            // be told apart from a change whose mode is 0.
            Integer mode = ReflectUtils.callObjectMethod(instance, int.class, "getMode",
                    new Class[0]);

            if (mode != null) {
                return mode;
            } else {
                Log.w("TransitionInfoExpose.ChangeExpose", "getMode: return null from reflection, "
                        + "use default value 0");

                return 0;
            }
        }

        /**
         * {@link TransitionInfo.Change#getBackgroundColor()}
         */
        public int getBackgroundColor() {
            // The fallback 0, read as an ARGB int, is fully transparent black.
            Integer backgroundColor =
                    ReflectUtils.callObjectMethod(instance, int.class, "getBackgroundColor",
                            new Class[0]);

            if (backgroundColor != null) {
                return backgroundColor;
            } else {
                Log.w("TransitionInfoExpose.ChangeExpose", "getBackgroundColor: return null from "
                        + "reflection, use default value 0");

                return 0;
            }
        }

        /**
         * {@link TransitionInfo.Change#getLeash()}
         */
        public SurfaceControl getLeash() {
            // The leash is passed through as the call yields it, so a null result reaches the
            // caller unchanged.
            return ReflectUtils.callObjectMethod(instance, SurfaceControl.class, "getLeash",
                    new Class[0]);
        }

        /**
         * {@link TransitionInfo.Change#getParent()}
         */
        public WindowContainerToken getParent() {
            return ReflectUtils.callObjectMethod(instance, WindowContainerToken.class,
                    "getParent", new Class[0]);
        }

        /**
         * {@link TransitionInfo.Change#getStartAbsBounds()}
         */
        public Rect getStartAbsBounds() {
            return ReflectUtils.callObjectMethod(instance, Rect.class, "getStartAbsBounds",
                    new Class[0]);
        }

        /**
         * {@link TransitionInfo.Change#getStartRotation()}
         */
        public int getStartRotation() {
            Integer rotation = ReflectUtils.callObjectMethod(instance, int.class, "getStartRotation",
                    new Class[0]);
            if (rotation != null) {
                return rotation;
            } else {
                Log.w("TransitionInfoExpose.ChangeExpose", "getStartRotation: return null from "
                        + "reflection, use default value 0");

                return 0;
            }
        }

        /**
         * {@link TransitionInfo.Change#getTaskInfo()}
         */
        public ActivityManager.RunningTaskInfo getTaskInfo() {
            return ReflectUtils.callObjectMethod(instance,
                    ActivityManager.RunningTaskInfo.class, "getTaskInfo", new Class[0]);
        }

        /**
         * {@link TransitionInfo.Change#getActivityComponent()}
         */
        public ComponentName getActivityComponent() {
            return ReflectUtils.callObjectMethod(instance,
                    ComponentName.class, "getActivityComponent", new Class[0]);
        }

        /**
         * {@link TransitionInfo.Change#hasFlags(int)}
         */
        public boolean hasFlags(int flags) {
            // Unlike TransitionInfoExpose.hasFlag, which masks getFlags locally, this asks the
            // Change's own hasFlags, and a null result reads as false.
            Boolean flag = ReflectUtils.callObjectMethod(instance, boolean.class, "hasFlags",
                    new Class[] {int.class}, flags);

            if (flag != null) {
                return flag;
            } else {
                Log.w("TransitionInfoExpose.ChangeExpose", "hasFlags: return null from reflection, "
                        + "use default value false");

                return false;
            }
        }

        /**
         * {@link TransitionInfo.Change#getLastParent()}
         */
        public WindowContainerToken getLastParent() {
            return ReflectUtils.callObjectMethod(instance, WindowContainerToken.class,
                    "getLastParent", new Class[0]);
        }

        /**
         * {@link TransitionInfo.Change#getEndDisplayId()}
         */
        public int getEndDisplayId() {
            // Falls back to 0, the default display's id, so a failed read places the change on
            // that display.
            Integer displayId = ReflectUtils.callObjectMethod(instance, int.class,
                    "getEndDisplayId", new Class[0]);

            if (displayId != null) {
                return displayId;
            } else {
                Log.w("TransitionInfoExpose.ChangeExpose", "getEndDisplayId: return null from "
                        + "reflection, use default value 0");

                return 0;
            }
        }

        /**
         * {@link TransitionInfo.Change#getStartDisplayId()}
         */
        public int getStartDisplayId() {
            // Same fallback as getEndDisplayId: 0 when the call yields null.
            Integer displayId = ReflectUtils.callObjectMethod(instance, int.class,
                    "getStartDisplayId", new Class[0]);

            if (displayId != null) {
                return displayId;
            } else {
                Log.w("TransitionInfoExpose.ChangeExpose", "getStartDisplayId: return null from "
                        + "reflection, use default value 0");

                return 0;
            }
        }

        /**
         * {@link TransitionInfo.Change#getCornerRadius()}
         */
        public float getCornerRadius() {
            // The fallback 0F means square corners.
            Float radius = ReflectUtils.callObjectMethod(instance, float.class, "getCornerRadius",
                    new Class[0]);

            if (radius != null) {
                return radius;
            } else {
                Log.w("TransitionInfoExpose.ChangeExpose", "getCornerRadius: return null from "
                        + "reflection, use default value 0");

                return 0F;
            }
        }

        /**
         * {@link TransitionInfo.Change#getEndFixedRotation()}
         */
        public int getAnimOpenedRotation() {
            // Reads Change.getEndFixedRotation and returns it unchanged, or 0 when the call yields
            // null.
            Integer startRotation = ReflectUtils.callObjectMethod(instance, int.class,
                    "getEndFixedRotation", new Class[0]);

            if (startRotation != null) {
                return startRotation;
            } else {
                Log.w("TransitionInfoExpose.ChangeExpose", "getAnimOpenedRotation: return null from "
                        + "reflection, use default value 0");

                return 0;
            }
        }
    }

    public static class RootExpose {
        /**
         * Wraps one TransitionInfo.Root as returned by getRoot; it has no unbox, so callers only
         * read its leash and offset.
         */
        private final TransitionInfo.Root instance;

        private RootExpose(TransitionInfo.Root instance) {
            this.instance = instance;
        }

        public static RootExpose box(TransitionInfo.Root instance) {
            return new RootExpose(instance);
        }

        /**
         * {@link TransitionInfo.Root#getLeash()}
         */
        public SurfaceControl getLeash() {
            return ReflectUtils.callObjectMethod(instance, SurfaceControl.class, "getLeash",
                    new Class[0]);
        }

        /**
         * {@link TransitionInfo.Root#getOffset()}
         */
        public Point getOffset() {
            // The offset Point is passed through without a null fallback.
            return ReflectUtils.callObjectMethod(instance, Point.class, "getOffset",
                    new Class[0]);
        }

    }
}
