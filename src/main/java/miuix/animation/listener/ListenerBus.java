/*
 * A static registry mapping an animation key and a listener type to a ListenerManager. Entries are
 * created on add and pruned once their manager empties. A notification is routed to the matching
 * manager; when there is none, the notifier's onNotifyEnd is still called so pooled notifiers are
 * released.
 */
package miuix.animation.listener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import miuix.animation.base.AnimConfig;

public class ListenerBus {

    private static final ConcurrentHashMap<Object, HashMap<Class<?>, ListenerManager>>
            sListenerMap = new ConcurrentHashMap<>();

    public static void addListener(Object animTag, AnimConfig config) {
        // config.listeners is copied into an array; an empty list adds nothing because of the
        // length check below.
        ListenerBus.addListener(animTag, TransitionListener.class,
                config.listeners.toArray(new TransitionListener[0]));
    }

    public static <T> void addListener(Object animTag, Class<T> type, T... listener) {
        // A null key or an empty array returns before any manager is created, so no empty entry is
        // left behind.
        if (animTag == null || listener.length == 0) {
            return;
        }
        ListenerManager<T> manager = getManager(animTag, type, true);
        for (T l : listener) {
            if (l != null) {
                manager.addListener(l);
            }
        }
    }

    public static <T> void removeListener(Object animTag, Class<T> type, T... listener) {
        if (animTag == null) return;

        ListenerManager<T> manager = getManager(animTag, type, false);
        // Passing no listeners clears the manager entirely. When the manager ends up empty it is
        // unregistered from the map.
        if (manager != null && manager.removeListeners(listener)) {
            removeManager(manager);
        }
    }

    static void removeManager(ListenerManager manager) {
        // The manager does not store its own key, so every key is searched by identity. The loop
        // breaks right after the removal, so the modified entry set is not iterated again.
        for (Map.Entry<Object, HashMap<Class<?>, ListenerManager>> entry : sListenerMap.entrySet()) {
            Object animTag = entry.getKey();
            HashMap<Class<?>, ListenerManager> map = entry.getValue();

            for (Map.Entry<Class<?>, ListenerManager> item : map.entrySet()) {
                if (item.getValue() == manager) {
                    map.remove(item.getKey());
                    break;
                }
            }

            // Once a key's map has no types left, the key itself is dropped and the search stops.
            if (map.isEmpty()) {
                sListenerMap.remove(animTag);
                return;
            }
        }
    }

    public static <T> void notifyListeners(Object key, Class<T> type, IListenerNotifier<T> notifier) {
        if (key == null) {
            notifier.onNotifyEnd();
            return;
        }
        // Lookup never creates anything, so notifying an unregistered key allocates nothing.
        ListenerManager<T> manager = getManager(key, type, false);
        if (manager != null) {
            manager.notifyListeners(notifier);
        } else {
            notifier.onNotifyEnd();
        }
    }

    private static <T> ListenerManager<T> getManager(Object animTag, Class<T> type, boolean isCreate) {
        // With isCreate false, a missing level yields null; with true, both the key's map and the
        // type's manager are created on demand.
        HashMap<Class<?>, ListenerManager> map = sListenerMap.get(animTag);
        if (map == null) {
            if (isCreate) {
                map = new HashMap<>();
                sListenerMap.put(animTag, map);
            } else {
                return null;
            }
        }
        ListenerManager<T> manager = map.get(type);
        if (manager == null) {
            if (isCreate) {
                manager = new ListenerManager<>();
                map.put(type, manager);
            } else {
                return null;
            }
        }
        return manager;
    }
}
