/*
 * Pooled notifier objects that deliver animation events to the TransitionListeners registered in
 * ListenerBus, under a key built from a target and a tag. A caller takes a notifier from the pool
 * with getNotifier, fills in its tag and updates with setInfo or setUpdate, then calls
 * notifyListeners. The bus runs doNotify for each listener and then calls onNotifyEnd, which
 * clears the notifier and returns it to the pool. The subclasses differ mainly in which listener
 * callback they call. The complete and cancel-all variants also drop every listener for their key
 * once they finish.
 */
package miuix.animation.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miuix.animation.IAnimTarget;
import miuix.animation.listener.IListenerNotifier;
import miuix.animation.listener.ListenerBus;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.IIntValueProperty;
import miuix.animation.utils.CommonUtils;
import miuix.animation.utils.ObjectPool;

public class AnimNotifiers {

    // Target id in the high 32 bits, plus the tag's hash
    public static Object getListenerKey(IAnimTarget target, Object tag) {
        // For example, target id 3 and a tag hashing to 5 give 3 × 2^32 + 5 = 12884901893, boxed
        // as a Long map key. The hash is added rather than OR-ed, so a negative hash borrows from
        // the id bits.
        long targetId = (long) target.getId();
        return (targetId << 32) + tag.hashCode();
    }

    public static BaseUpdateNotify getNotifier(Class<? extends BaseUpdateNotify> clz, IAnimTarget target) {
        // Only the target is set here. The tag and updates must be filled in before
        // notifyListeners, or notifyListeners releases the notifier without calling anyone.
        BaseUpdateNotify notify = ObjectPool.acquire(clz);
        notify.setTarget(target);
        return notify;
    }

    /**
     * Holds per-event state that is reset on each pooled use; mUpdateList is the notifier's own
     * list, so later changes to a caller's list don't alter what gets delivered.
     */
    static abstract class BaseUpdateNotify extends IListenerNotifier<TransitionListener> {
        IAnimTarget mTarget;
        Object mTag;
        List<UpdateInfo> mUpdateList = new ArrayList<>();

        void setTarget(IAnimTarget target) {
            mTarget = target;
        }

        void setInfo(Object tag, List<UpdateInfo> updateList) {
            mTag = tag;
            // Clearing first keeps entries from an earlier pooled use out. A null or empty input
            // leaves the list empty.
            mUpdateList.clear();
            if (updateList != null && !updateList.isEmpty()) {
                mUpdateList.addAll(updateList);
            }
        }

        void setUpdate(Object tag, UpdateInfo... allUpdate) {
            mTag = tag;
            mUpdateList.clear();
            // Same reset as setInfo, but taking varargs; no updates leaves an empty list.
            if (!CommonUtils.isArrayEmpty(allUpdate)) {
                Collections.addAll(mUpdateList, allUpdate);
            }
        }

        abstract void doNotify(TransitionListener listener, Object tag, List<UpdateInfo> updateList);

        @Override
        public void doNotify(TransitionListener listener) {
            doNotify(listener, mTag, mUpdateList);
        }

        @Override
        public void onNotifyEnd() {
            mTarget = null;
            mTag = null;
            mUpdateList.clear();
            ObjectPool.release(this);
        }

        void notifyListeners() {
            // Without both a target and a tag no key can be built, so the notifier is released
            // immediately.
            if (mTarget == null || mTag == null) {
                onNotifyEnd();
                return;
            }
            Object key = getListenerKey(mTarget, mTag);
            // The bus calls onNotifyEnd after delivery, or right away when no manager exists for
            // this key.
            ListenerBus.notifyListeners(key, TransitionListener.class, this);
        }
    }

    static class CompleteNotifier extends SingleUpdateNotify {
        @Override
        void doNotify(TransitionListener listener, Object tag, UpdateInfo info) {
            listener.onComplete(tag);
        }

        @Override
        public void onNotifyEnd() {
            // Target and tag are read before super clears them. Calling removeListener with no
            // listener arguments empties the whole manager for this key, so a completed transition
            // gets no further events.
            if (mTarget != null && mTag != null) {
                Object key = getListenerKey(mTarget, mTag);
                ListenerBus.removeListener(key, TransitionListener.class);
            }
            super.onNotifyEnd();
        }
    }

    static class CancelAllNotifier extends SingleUpdateNotify {
        @Override
        void doNotify(TransitionListener listener, Object tag, UpdateInfo info) {
            listener.onCancel(tag);
        }

        @Override
        public void onNotifyEnd() {
            // Same teardown as CompleteNotifier, here after a cancel-all event.
            if (mTarget != null && mTag != null) {
                Object key = getListenerKey(mTarget, mTag);
                ListenerBus.removeListener(key, TransitionListener.class);
            }
            super.onNotifyEnd();
        }
    }

    static class AnimEndNotifier extends SingleUpdateNotify {
        @Override
        void doNotify(TransitionListener listener, Object tag, UpdateInfo info) {
            listener.onComplete(tag, info);
        }
    }

    static class CancelNotifier extends SingleUpdateNotify {
        @Override
        void doNotify(TransitionListener listener, Object tag, UpdateInfo info) {
            listener.onCancel(tag, info);
        }
    }

    static class PropertyBeginNotifier extends SingleUpdateNotify {
        @Override
        void doNotify(TransitionListener listener, Object tag, UpdateInfo info) {
            listener.onBegin(tag, info);
        }
    }

    static class BeginNotifier extends SingleUpdateNotify {
        @Override
        void doNotify(TransitionListener listener, Object tag, UpdateInfo info) {
            listener.onBegin(tag);
        }
    }

    static class UpdateAndEndNotifier extends BaseUpdateNotify {
        @Override
        void doNotify(TransitionListener listener, Object tag, List<UpdateInfo> updateList) {
            for (UpdateInfo info : updateList) {
                // Each entry triggers this four-argument onUpdate plus one five-argument overload
                // chosen by property type, so a listener gets two per-property calls for each
                // entry.
                listener.onUpdate(tag, info.property, info.getFloatValue(), info.isCompleted);
                if (info.property instanceof IIntValueProperty) {
                    listener.onUpdate(tag, (IIntValueProperty) info.property, info.getIntValue(), info.velocity, info.isCompleted);
                } else {
                    listener.onUpdate(tag, info.property, info.getFloatValue(), info.velocity, info.isCompleted);
                }
            }
            // The whole list is delivered once after the per-property calls. onComplete then runs
            // only for completed entries; for example, three updates with one completed give six
            // per-property calls, one list call and one onComplete.
            listener.onUpdate(tag, updateList);
            for (UpdateInfo info : updateList) {
                if (info.isCompleted) {
                    listener.onComplete(tag, info);
                }
            }
        }
    }

    static abstract class SingleUpdateNotify extends BaseUpdateNotify {
        @Override
        void doNotify(TransitionListener listener, Object tag, List<UpdateInfo> updateList) {
            // Gives one callback per update. With no updates the callback still runs once with
            // null info, so tag-only events such as begin or complete still fire.
            if (updateList != null && !updateList.isEmpty()) {
                for (UpdateInfo info : updateList) {
                    doNotify(listener, tag, info);
                }
            } else {
                // The cast selects the single-info overload; an untyped null would be ambiguous
                // with the list version.
                doNotify(listener, tag, (UpdateInfo) null);
            }
        }

        abstract void doNotify(TransitionListener listener, Object tag, UpdateInfo updateInfo);
    }
}
